/*
 * Stand-in for the in-app billing helper's consume-finished listener (obfuscated as a() in this
 * app's build), part of the billing stand-in in billing.LicenseClient.
 */
package billing;

import licensing.MediaItem;
import licensing.Request;

public interface AdListener
{
	/* item has been consumed (it is no longer owned); result says whether that succeeded */
	void a(MediaItem item, Request result);
}
