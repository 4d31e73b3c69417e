/*
 * Stand-in for the Google Mobile Ads interstitial (com.google.android.gms.ads.InterstitialAd).
 * There is no ad network here: every load fails as "no fill" and nothing is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	private AdListener listener;

	public InterstitialAd(Context context)
	{
	}

	/* Sets the ad unit id; unused, there is no ad network */
	public void setAdUnitId(String adUnitId)
	{
	}

	/* Sets the listener */
	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	/* Loads an ad: nothing to load, so it reports "no fill" */
	public void loadAd(AdRequest request)
	{
		if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
	}

	/* Is an ad loaded? Never */
	public boolean isLoaded()
	{
		return false;
	}

	/* Shows the ad: nothing is loaded, so nothing shows */
	public void show()
	{
	}
}
