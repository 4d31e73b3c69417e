/*
 * Stand-in for the in-app billing helper (Google Play billing), which is not served here.
 * It ANSWERS UNPAID: setup succeeds, the inventory does not hold "ad_removal" and every purchase
 * flow fails. It answers at once (callbacks run synchronously); nothing is left pending.
 *
 * answerPaid(boolean) is the only way to make it answer paid, and ONLY TESTS call it; nothing in
 * the app does, and no key, date or setting changes it. With it on, a purchase of "ad_removal"
 * succeeds and the item stays owned, with the purchase's payload, until it is consumed (check)
 * or answerPaid(false) restores the unpaid default.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import licensing.LicenseListener;
import licensing.MediaItem;
import licensing.Request;
import licensing.Response;

public class LicenseClient
{
	/* The one item sold */
	private static final String SKU = "ad_removal";

	/* Test-only switch: purchases succeed */
	private static boolean paid = false;
	/* The owned item (the store's state, kept across clients), null when not owned */
	private static MediaItem owned = null;

	/* The context and key are not used: there is no store to talk to */
	public LicenseClient(Context context, String base64PublicKey)
	{
	}

	/*
	 * TEST ONLY: true makes purchases succeed; false restores the unpaid default and forgets
	 * any owned item. Nothing in the app calls it.
	 */
	public static void answerPaid(boolean answerPaid)
	{
		paid = answerPaid;
		if (!answerPaid) owned = null;
	}

	/* Sets up billing: always succeeds, with no inventory */
	public void startSetup(LicenseListener listener)
	{
		listener.onResponse(new Request(true), null);
	}

	/* Queries the inventory: the owned item, or none */
	public void queryInventory(LicenseListener listener)
	{
		listener.onResponse(new Request(true), new Response(owned));
	}

	/* Buys sku: fails unless a test switched on answerPaid */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener, String payload)
	{
		if (paid && SKU.equals(sku))
		{
			owned = new MediaItem(payload);
			if (listener != null) listener.onPurchaseFinished(new Request(true), owned);
		} else {
			if (listener != null) listener.onPurchaseFinished(new Request(false), null);
		}
	}

	/* Nothing is ever pending, so no activity result is ours */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	/* Consumes the item: it is no longer owned */
	public void check(MediaItem item, AdListener listener)
	{
		if (item == owned) owned = null;
		if (listener != null) listener.a(item, new Request(true));
	}
}
