/*
 * Stand-in for the Google Mobile Ads banner request (com.google.android.gms.ads.AdRequest).
 * There is no ad network here: the request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest
{
	/* The error code every load reports here */
	public static final int ERROR_CODE_NO_FILL = 3;

	public static class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
