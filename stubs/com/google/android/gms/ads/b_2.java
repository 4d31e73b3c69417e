/*
 * Stand-in for the Google Mobile Ads interstitial request (obfuscated as b_2 in this app's build).
 * There is no ad network here: the request carries nothing.
 */
package com.google.android.gms.ads;

public class b_2
{
}
