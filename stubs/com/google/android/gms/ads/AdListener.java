/*
 * Stand-in for the Google Mobile Ads listener (com.google.android.gms.ads.AdListener, with the
 * closed callback under its obfuscated name a()). Both callbacks do nothing by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener
{
	/* The ad was closed */
	public void a()
	{
	}

	/* The ad failed to load */
	public void onAdFailedToLoad(int errorCode)
	{
	}
}
