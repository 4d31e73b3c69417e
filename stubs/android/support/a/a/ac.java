/*
 * Stand-in for the support library's FragmentManager as this app's build renamed it
 * (android.support.a.a.ac); it wraps the framework's android.app.FragmentManager.
 */
package android.support.a.a;

import android.app.FragmentManager;

public class ac
{
	private final FragmentManager manager;

	public ac(FragmentManager manager)
	{
		this.manager = manager;
	}

	/* Begins a transaction */
	public aq a()
	{
		return new aq(manager.beginTransaction());
	}
}
