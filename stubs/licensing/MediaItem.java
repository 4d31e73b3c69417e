/*
 * Stand-in for the in-app billing helper's purchase record (one owned item), part of the billing
 * stand-in in billing.LicenseClient.
 */
package licensing;

public class MediaItem
{
	private final String account;

	public MediaItem(String account)
	{
		this.account = account;
	}

	/* The purchase state: an owned item is always purchased (0) */
	public int getStatus()
	{
		return 0;
	}

	/* The developer payload given to the purchase */
	public String getAccount()
	{
		return account;
	}
}
