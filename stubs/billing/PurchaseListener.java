/*
 * Stand-in for the in-app billing helper's purchase-finished listener, part of the billing
 * stand-in in billing.LicenseClient.
 */
package billing;

import licensing.MediaItem;
import licensing.Request;

public interface PurchaseListener
{
	/* result says whether the purchase succeeded; item is the bought item, null on failure */
	void onPurchaseFinished(Request result, MediaItem item);
}
