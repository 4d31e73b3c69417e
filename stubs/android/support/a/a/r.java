/*
 * Stand-in for the support library's DialogFragment as this app's build renamed it
 * (android.support.a.a.r); it hands on to the framework's android.app.DialogFragment.
 */
package android.support.a.a;

import android.app.Dialog;
import android.os.Bundle;

public class r extends android.app.DialogFragment
{
	/* Builds the dialog; subclasses override it */
	public Dialog c(Bundle savedInstanceState)
	{
		return super.onCreateDialog(savedInstanceState);
	}

	/* The activity this fragment is attached to */
	public android.app.Activity h()
	{
		return getActivity();
	}

	/* A string resource */
	public String a(int resId)
	{
		return getString(resId);
	}

	/* Called when the fragment stops; subclasses override it */
	public void f()
	{
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return c(savedInstanceState);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		f();
	}
}
