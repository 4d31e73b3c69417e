/*
 * Stand-in for the Google Mobile Ads interstitial (InterstitialAd, obfuscated as f in this app's
 * build). There is no ad network here: every load fails as "no fill" and nothing is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class f
{
	private AdListener listener;

	public f(Context context)
	{
	}

	/* Sets the ad unit id; unused, there is no ad network */
	public void a(String adUnitId)
	{
	}

	/* Sets the listener */
	public void a(AdListener listener)
	{
		this.listener = listener;
	}

	/* Loads an ad: nothing to load, so it reports "no fill" */
	public void a(b_2 request)
	{
		if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
	}

	/* Is an ad loaded? Never */
	public boolean a()
	{
		return false;
	}

	/* Shows the ad: nothing is loaded, so nothing shows */
	public void b()
	{
	}
}
