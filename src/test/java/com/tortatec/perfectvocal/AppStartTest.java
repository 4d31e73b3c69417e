/*
 * Robolectric tests that start MainActivity through TestSupport and check the main screen's file
 * list. They cover the first-run dialog over an empty list, the switch to external storage once
 * write permission is granted with the card mounted, and the ordering of takes. Each test starts
 * from TestSupport.resetApp, so static AppUI state does not carry over from another test.
 */
package com.tortatec.perfectvocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Before
	public void setUp() {
		TestSupport.resetApp();
	}

	@Test
	public void printsMainScreen() {
		TestSupport.startMain();
		String screen = TestSupport.mainScreen();
		System.out.println("Main screen: " + screen);
		// A first run shows "What's new" over the empty list.
		assertEquals(View.VISIBLE, AppUI.noFilesText.getVisibility());
		assertTrue(screen, screen.contains("dialog: " + AppUI.appContext.getString(R.string.whatsNewHeader)));
	}

	@Test
	public void grantingStorageWithSdCardMountedShowsItsEmptyList() throws Exception {
		// Song is written to the corrected folder in use before the grant, so it is listed first;
		// after switching to external storage, where nothing was written, the list is empty.
		TestSupport.writeWav(new File(AppUI.correctedFolder, "Song.wav"), 440, 4410);
		MainActivity main = TestSupport.startMain();
		assertEquals("Song", TestSupport.rows());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main.onRequestPermissionsResult(0, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(AppUI.useExternalStorage);
		assertEquals(View.VISIBLE, AppUI.noFilesText.getVisibility());
	}

	@Test
	public void listsTakesNewestFirst() throws Exception {
		File older = TestSupport.writeWav(new File(AppUI.correctedFolder, "Older.wav"), 440, 44100);
		File newer = TestSupport.writeWav(new File(AppUI.correctedFolder, "Newer.wav"), 440, 88200);
		// Explicit modification times in milliseconds put Newer later than Older, so the expected
		// order does not depend on which file was written first.
		older.setLastModified(1000000000000L);
		newer.setLastModified(1100000000000L);
		TestSupport.startMain();
		assertEquals(View.GONE, AppUI.noFilesText.getVisibility());
		assertEquals("Newer,Older", TestSupport.rows());
		assertEquals("0:02", AppUI.fileAdapter.getItem(0).duration);
	}
}
