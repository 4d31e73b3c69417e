/*
 * Stand-in for the Google Mobile Ads interstitial request builder (obfuscated as d_2 in this
 * app's build).
 */
package com.google.android.gms.ads;

public class d_2
{
	/* Builds the request */
	public b_2 a()
	{
		return new b_2();
	}
}
