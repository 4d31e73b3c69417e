/*
 * Stand-in for the in-app billing helper's inventory (the owned items), part of the billing
 * stand-in in billing.LicenseClient. The only item sold is "ad_removal".
 */
package licensing;

public class Response
{
	private final MediaItem item;

	public Response(MediaItem item)
	{
		this.item = item;
	}

	/* The owned "ad_removal" item, or null when it is not owned */
	public MediaItem getItem()
	{
		return item;
	}
}
