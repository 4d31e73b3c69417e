/*
 * Robolectric tests that drive MainActivity's handlers and dialogs. Robolectric shadows fake
 * installed apps, device accounts, granted permissions and the activities that get started.
 * LicenseClient.answerPaid decides whether purchases come back paid. After each click
 * TestSupport.idle is called before the newest dialog or the stored preferences are checked.
 */
package com.tortatec.perfectvocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import billing.LicenseClient;

import java.util.ArrayList;

import licensing.Request;
import licensing.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** First run, feedback, the rate prompt, ads and their removal, About and Help, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAdsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.resetApp();
	}

	/**
	 * Returns the newest dialog shown, cast to AlertDialog; any other dialog type fails here with
	 * ClassCastException.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Installs an app of this package whose activity takes what the filter matches. */
	private void install(String pkg, IntentFilter filter) {
		// The activity is named pkg + ".Main" and gets the DEFAULT category, which implicit
		// startActivity intents need to resolve to it.
		ComponentName activity = new ComponentName(pkg, pkg + ".Main");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
	}

	private void installFacebook() throws Exception {
		install("com.facebook.katana", new IntentFilter(Intent.ACTION_SEND, "text/plain"));
	}

	/**
	 * Opens the feedback list and clicks the given row, passing performItemClick a view built from
	 * the list's adapter; row 0 is the email row and row 1 the share or store row.
	 */
	private static void chooseFeedback(MainActivity main, int row) {
		main.SendFeedback(null);
		TestSupport.idle();
		ListView rows = dialog().getListView();
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		TestSupport.idle();
	}

	/**
	 * Leaves exactly one Google-type account on the device, so a later call switches the device to
	 * a different single account.
	 */
	private void grantAccounts(String name) {
		shadowOf(AccountManager.get(app)).removeAllAccounts();
		shadowOf(AccountManager.get(app)).addAccount(new Account(name, "com.google"));
	}

	@Test
	public void whatsNewOkShowsTheAdExplanationOnANewInstall() {
		TestSupport.startMain();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		// On a new install OK leaves AppUI.updated false and the ad explanation becomes the newest
		// dialog.
		assertFalse(AppUI.updated);
		assertEquals(app.getString(R.string.adExplanationTitle) + ": " + app.getString(R.string.adExplanationMessage),
				TestSupport.dialogText(dialog()));
	}

	@Test
	public void feedbackRowsStartTheirIntentsOrSayNothingCan() throws Exception {
		// At first only a market: VIEW handler is installed, so the list has two rows and row 1
		// starts the market intent.
		IntentFilter store = new IntentFilter(Intent.ACTION_VIEW);
		store.addDataScheme("market");
		install("com.android.vending", store);
		MainActivity main = TestSupport.startMain();
		// With checking on, startActivity throws when no installed activity resolves the intent,
		// so only resolvable intents are recorded as started.
		shadowOf(app).checkActivities(true);
		chooseFeedback(main, 1);
		assertEquals(2, dialog().getListView().getCount());
		assertEquals("market", shadowOf(main).getNextStartedActivity().getData().getScheme());
		installFacebook();
		shadowOf(app).checkActivities(false);
		// After the restart, with Facebook installed, the list has three rows and row 1 sends to
		// that package instead of the market.
		TestSupport.restartApp();
		main = TestSupport.startMain();
		shadowOf(app).checkActivities(true);
		chooseFeedback(main, 1);
		assertEquals(3, dialog().getListView().getCount());
		assertEquals("com.facebook.katana", shadowOf(main).getNextStartedActivity().getPackage());
		// Clearing the started activities lets the null check prove that row 0 started nothing;
		// with no email app installed it shows an error dialog instead.
		shadowOf(app).clearNextStartedActivities();
		chooseFeedback(main, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("Error: No email apps found!", TestSupport.dialogText(dialog()));
	}

	@Test
	public void ratePromptAfterTheEighthTakeSharesAndIsAnswered() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		installFacebook();
		// what the 8th take leaves behind when the recording screen closes, with auto play off
		AppUI.recordCount = 7;
		AppUI.autoPlay = false;
		AppUI.pendingRefresh = true;
		// Pausing and resuming with pendingRefresh set brings the main screen back as it is when
		// the recording screen closes.
		c.pause().resume();
		TestSupport.idle();
		assertEquals(app.getString(R.string.autoFeedbackTitle) + ": " + app.getString(R.string.autoFeedbackMessage),
				TestSupport.dialogText(dialog()));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertEquals(10, AppUI.preferences.getInt("LIKE", 0));
		assertEquals("com.facebook.katana", shadowOf(c.get()).getNextStartedActivity().getPackage());
		assertFalse(AppUI.shouldPromptRating());
	}

	@Test
	public void unpaidPurchaseLeavesTheAds() {
		MainActivity main = TestSupport.startMain();
		assertEquals(View.VISIBLE, AppUI.adView.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.hiddenRemoveAds).getVisibility());
		// A stale LOAD value is planted so the test can see the accounts grant clear it to the
		// empty string when nothing is bought.
		AppUI.preferences.edit().putString("LOAD", "stale").commit();
		grantAccounts("singer@gmail.com");
		main.onRequestPermissionsResult(0, new String[] { Manifest.permission.GET_ACCOUNTS },
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals("", AppUI.preferences.getString("LOAD", null));
		assertEquals(View.VISIBLE, main.findViewById(R.id.hiddenRemoveAds).getVisibility());
		// With answerPaid never switched on, RemoveAds leaves the purchase flag false and the ad
		// visible.
		main.RemoveAds(main.findViewById(R.id.hiddenRemoveAds));
		assertFalse(AppUI.isAdRemovalPurchased());
		assertEquals(View.VISIBLE, AppUI.adView.getVisibility());
	}

	@Test
	public void paidPurchaseHidesTheAdsOnlyForThisDevicesAccount() {
		// The permission and account are set before restartApp, so the new start sees them from
		// the beginning.
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		grantAccounts("singer@gmail.com");
		TestSupport.restartApp();
		MainActivity main = TestSupport.startMain();
		// Purchases answer as paid from here on; the finally block switches this back off so later
		// tests get unpaid answers again.
		LicenseClient.answerPaid(true);
		try {
			main.RemoveAds(null);
			assertEquals(View.GONE, AppUI.adView.getVisibility());
			// The device's account changes and the app starts again: the owned purchase is someone else's.
			grantAccounts("other@gmail.com");
			TestSupport.restartApp();
			TestSupport.startMain();
			assertEquals(View.VISIBLE, AppUI.adView.getVisibility());
			// Since the account no longer matches, LOAD is empty and the owned item has been
			// consumed, so a fresh inventory query returns no item.
			assertEquals("", AppUI.preferences.getString("LOAD", null));
			final ArrayList<Response> inventory = new ArrayList<Response>();
			new LicenseClient(app, "").queryInventory(new licensing.LicenseListener() {
				public void onResponse(Request r, Response o) {
					inventory.add(o);
				}
			});
			assertNull(inventory.get(0).getItem());
		} finally {
			LicenseClient.answerPaid(false);
		}
	}

	@Test
	public void aboutAndHelpOpenAndGoBack() {
		MainActivity main = TestSupport.startMain();
		main.About(null);
		// Each screen is built from the intent MainActivity started, so it is set up as if it had
		// been launched from the main screen.
		About about = Robolectric.buildActivity(About.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ArrayList<View> found = new ArrayList<View>();
		about.getWindow().getDecorView().findViewsWithText(found, app.getString(R.string.aboutText), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		about.GoBack(null);
		assertTrue(about.isFinishing());
		main.Help(null);
		Help help = Robolectric.buildActivity(Help.class, shadowOf(main).getNextStartedActivity()).setup().get();
		help.GoBack(null);
		assertTrue(help.isFinishing());
	}
}
