/*
 * Stand-in for the in-app billing helper's purchase record (one owned item), part of the billing
 * stand-in in billing.LicenseClient.
 */
package licensing;

public class MediaItem
{
	/* Status of an item that is purchased */
	public static final int PURCHASED = 0;

	private final String sku;
	private final String account;

	public MediaItem(String sku, String account)
	{
		this.sku = sku;
		this.account = account;
	}

	/* The product id, e.g. "ad_removal" */
	public String getSku()
	{
		return sku;
	}

	/* The purchase state: an owned item is always purchased */
	public int getStatus()
	{
		return PURCHASED;
	}

	/* The developer payload given to the purchase */
	public String getAccount()
	{
		return account;
	}
}
