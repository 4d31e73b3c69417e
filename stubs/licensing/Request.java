/*
 * Stand-in for the in-app billing helper's call result (success or failure), part of the billing
 * stand-in in billing.LicenseClient.
 */
package licensing;

public class Request
{
	private final boolean valid;

	public Request(boolean valid)
	{
		this.valid = valid;
	}

	/* Did the call succeed? */
	public boolean isValid()
	{
		return valid;
	}
}
