/*
 * Stand-in for the Google Mobile Ads listener (com.google.android.gms.ads.AdListener). Both
 * callbacks do nothing by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener
{
	/* The ad was closed */
	public void onAdClosed()
	{
	}

	/* The ad failed to load */
	public void onAdFailedToLoad(int errorCode)
	{
	}
}
