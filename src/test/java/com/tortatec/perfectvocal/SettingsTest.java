/*
 * Tests the Settings screen by starting the main activity, firing its Settings action and building
 * the Settings activity from the intent that action started, as the phone would. Each test first
 * resets the app's shared static state. It then drives the settings list through helpers that find
 * a row by rank and click it as the ListView would, and checks the AppUI fields, the stored
 * preferences and the latest dialog. correctedHz feeds a 455 Hz tone through Process in
 * overlapping blocks, so the pitch-correction switch is checked by its effect on the output and
 * not only by its stored value.
 */
package com.tortatec.perfectvocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Settings screen, opened from the main screen's Settings row as the phone would. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Before
	public void setUp() {
		TestSupport.resetApp();
	}

	private Settings open() {
		MainActivity main = TestSupport.startMain();
		main.StartSettings(null);
		return Robolectric.buildActivity(Settings.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Position in the settings list of the row of type 2 or 4 with this rank. */
	private static int row(int rank) {
		// The loop has no end condition of its own, so the rank must exist in the list; type 1
		// rows are skipped even if their rank matches.
		for (int i = 0;; i++) {
			SortItem item = AppUI.settingsAdapter.getItem(i);
			if (item.type != 1 && item.rank == rank) return i;
		}
	}

	/** Taps the row as the list does; returns the row's view. */
	private static android.view.View tap(int rank) {
		ListView list = AppUI.settingsListView;
		int pos = row(rank);
		// A null convertView makes the adapter build a fresh row, and performItemClick passes that
		// row to the list's item-click listener, just as a real tap does.
		android.view.View v = list.getAdapter().getView(pos, null, list);
		list.performItemClick(v, pos, pos);
		TestSupport.idle();
		return v;
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The frequency a 455 Hz tone comes out at, run through Process as PitchCorrectTask runs it. */
	private static double correctedHz() {
		// n is the block size and o is the overlap carried from the end of one block to the front
		// of the next. crossings starts at -1 so that k crossings count k-1 whole periods between
		// first and last. At 455 Hz a period is about 96.9 samples, so the six measured blocks of
		// 24576 samples hold about 253 crossings.
		int n = 4096, o = 1792, first = -1, last = -1, crossings = -1, prev = 0;
		short[] buf = new short[n + o];
		Process.Setup();
		for (int b = 0, t = 0; b < 12; b++) {
			// New samples fill buf[o..n+o), and t runs on across blocks, so the tone's phase stays
			// continuous.
			for (int k = o; k < n + o; k++, t++) buf[k] = (short) (8000 * Math.sin(2 * Math.PI * 455 * t / 44100));
			Process.PitchCorrection(buf, (short) (b == 0 ? 9 : 16));
			// Only the first n samples of each processed buffer are read as output, and only from
			// block 6 on. prev carries over between blocks, so a crossing that straddles a block
			// boundary is still found.
			for (int k = 0; k < n; k++) {
				if (b >= 6 && prev < 0 && buf[k] >= 0) {
					last = b * n + k;
					if (first < 0) first = last;
					crossings++;
				}
				prev = buf[k];
			}
			// The buffer's last o samples move to its front, so the next call sees them before the
			// new block.
			System.arraycopy(buf, n, buf, 0, o);
		}
		return crossings * 44100.0 / (last - first);
	}

	@Test
	public void switchRowStoresAppliesAndEnablesItsRows() {
		Settings s = open();
		String key = s.getString(R.string.settingsPitchCorrection);
		// Pitch correction starts on, so the first tap turns it off. The row's check box has view
		// id 3, and rows 2 and 4 become disabled.
		android.view.View v = tap(8);
		assertFalse(AppUI.pitchCorrection);
		assertFalse(((CheckBox) v.findViewById(3)).isChecked());
		assertFalse(AppUI.preferences.getBoolean(key, true));
		assertFalse(AppUI.settingsAdapter.isEnabled(row(2)) || AppUI.settingsAdapter.isEnabled(row(4)));
		// With correction off the tone comes out at its own 455 Hz; with it on, 466.16 Hz is the
		// nearest chromatic note, A#4.
		assertEquals(455, correctedHz(), 3);
		tap(8);
		assertTrue(AppUI.pitchCorrection && AppUI.preferences.getBoolean(key, false));
		assertTrue(AppUI.settingsAdapter.isEnabled(row(2)) && AppUI.settingsAdapter.isEnabled(row(4)));
		assertEquals(466.16, correctedHz(), 3);
	}

	@Test
	public void sortOrderChoiceIsStoredAndResortsTheList() throws Exception {
		// Beta is the newer file, and it comes first under the stored default sort choice 3.
		TestSupport.writeWav(new File(AppUI.correctedFolder, "Alpha.wav"), 440, 4410).setLastModified(1000000000000L);
		TestSupport.writeWav(new File(AppUI.correctedFolder, "Beta.wav"), 440, 4410).setLastModified(1100000000000L);
		Settings s = open();
		assertEquals("Beta,Alpha", TestSupport.rows());
		tap(6);
		AlertDialog d = dialog();
		ListView choices = d.getListView();
		assertEquals(s.getString(R.string.settingsSortBy), TestSupport.dialogText(d));
		assertEquals(6, choices.getCount());
		assertEquals(3, choices.getCheckedItemPosition());
		// Choice 0 puts Alpha before Beta, and the dialog closes on the tap.
		choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
		TestSupport.idle();
		assertFalse(d.isShowing());
		assertEquals(0, AppUI.sortBy);
		assertEquals(0, AppUI.preferences.getInt(s.getString(R.string.settingsSortBy), 3));
		assertEquals("Alpha,Beta", TestSupport.rows());
	}

	@Test
	public void defaultFileNameNamesTheNextTake() throws Exception {
		// With "Song 1" already taken, the next take under the name "Song" must be numbered 2.
		// discard then drops the file that open started.
		TestSupport.writeWav(new File(AppUI.correctedFolder, "Song 1.wav"), 440, 4410);
		Settings s = open();
		tap(5);
		EditText field = (EditText) shadowOf(dialog()).getView();
		assertEquals(s.getString(R.string.defaultFileName), field.getText().toString());
		field.setText("Song");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertEquals("Song", AppUI.preferences.getString(s.getString(R.string.settingsDefaultFileName), ""));
		AppUI.inputFile.open(false, false);
		assertEquals("Song 2", AppUI.processingName);
		AppUI.inputFile.discard();
	}

	@Test
	public void longPressExplainsTheRow() {
		Settings s = open();
		ListView list = AppUI.settingsListView;
		// Position 0 has no explanation, so the listener returns false; the pitch-correction row
		// returns true and shows its details.
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, row(8), row(8)));
		TestSupport.idle();
		assertEquals(s.getString(R.string.settingsPitchCorrection) + ": " + s.getString(R.string.settingsPitchCorrectionDetails),
				TestSupport.dialogText(dialog()));
	}
}
