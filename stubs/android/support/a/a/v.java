/*
 * Stand-in for the support library's FragmentActivity as this app's build renamed it
 * (android.support.a.a.v); it hands on to the framework's android.app.Activity.
 */
package android.support.a.a;

public class v extends android.app.Activity
{
	/* The fragment manager of this activity */
	public ac f()
	{
		return new ac(getFragmentManager());
	}

	/* Called when the activity resumes; subclasses override it */
	public void b()
	{
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		b();
	}
}
