/*
 * Stand-in for the support library's FragmentTransaction as this app's build renamed it
 * (android.support.a.a.aq); it wraps the framework's android.app.FragmentTransaction.
 */
package android.support.a.a;

import android.app.FragmentTransaction;

public class aq
{
	private final FragmentTransaction transaction;

	public aq(FragmentTransaction transaction)
	{
		this.transaction = transaction;
	}

	/* Adds the fragment under the tag */
	public aq a(r fragment, String tag)
	{
		transaction.add(fragment, tag);
		return this;
	}

	/* Commits the transaction */
	public int b()
	{
		return transaction.commit();
	}
}
