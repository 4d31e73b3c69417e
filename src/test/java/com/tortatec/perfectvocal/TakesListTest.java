/*
 * Tests the takes list on the main screen. Each test writes matching WAV pairs into the Corrected
 * and Original folders with take, starts the main activity, and acts as the user through tap,
 * longPress, dropDown and button. It then checks the files on disk, the shown dialog text, the
 * intents started and the playback state. Background work runs on the AsyncTask thread pool, so
 * waitFor polls while idling the main looper to deliver what worker threads post, and the @After
 * step requires the pool to be idle so no task runs on into the next test. MediaStoreStub replaces
 * the media store provider in the ringtone test and records what was inserted.
 */
package com.tortatec.perfectvocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioTrack;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The takes list: play, select, play original, rename, delete, reprocess, share, set as ringtone. */
@RunWith(RobolectricTestRunner.class)
public class TakesListTest {
	/**
	 * YES and NO name the dialog buttons that button() clicks.
	 */
	static final int YES = AlertDialog.BUTTON_POSITIVE, NO = AlertDialog.BUTTON_NEGATIVE;
	MainActivity main;

	@Before
	public void setUp() {
		TestSupport.resetApp();
	}

	@After
	public void endTasks() throws Exception {
		// Fails the test if any background task is still active after about 20 s.
		assertTrue(waitFor(TakesListTest::tasksEnded));
	}

	@Test
	public void tapPlaysTakeThatPausesResumesAndStopsWhenClosed() throws Exception {
		take("Song", 440, 441000);
		main = TestSupport.startMain();
		AlertDialog player;
		// Holding the player's file keeps the 10 s take from being read to its end at once.
		synchronized (AppUI.player) {
			tap(0);
			player = dialog();
			playButton(player).performClick();
		}
		assertEquals(corrected("Song"), AppUI.player.getFile());
		// The tap started playback and the first play-button click paused it. The wait lasts until
		// the track reports paused and the seek bar has moved.
		assertTrue(waitFor(() -> trackIs(AudioTrack.PLAYSTATE_PAUSED) && PlaybackController.seekBar.getProgress() > 0));
		int pausedAt = PlaybackController.position;
		assertEquals(pausedAt, PlaybackController.seekBar.getProgress());
		// The latch makes sure the holder thread owns the player's monitor before playback
		// resumes.
		CountDownLatch held = new CountDownLatch(1);
		new Thread(() -> holdPlayer(held)).start();
		held.await();
		playButton(player).performClick();
		// resumed, the playback thread waits in its read for the held player
		assertTrue(waitFor(() -> trackIs(AudioTrack.PLAYSTATE_PLAYING) && playbackBlocked()));
		player.cancel(); // stopping frees the held player; the playback thread reads one block, then ends
		TestSupport.idle();
		assertFalse(PlaybackController.threadRunning);
		assertNull(PlaybackController.audioTrack);
		// After the pause, only the one extra block read is added, so position stays below 5000
		// and the rest of the 441000-sample take is never played.
		assertTrue(PlaybackController.position > pausedAt && PlaybackController.position < 5000);
	}

	/** Holds the player's reads up until playback is stopped, as a blocking AudioTrack.write would. */
	static void holdPlayer(CountDownLatch held) {
		// Takes the same monitor that the playback thread reads under, and keeps it until
		// PlaybackController.playing turns false.
		synchronized (AppUI.player) {
			held.countDown();
			try {
				while (PlaybackController.playing)
					Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static boolean playbackBlocked() {
		// Finds the playback thread waiting on a monitor: any BLOCKED thread whose stack holds a
		// PlaybackTask frame.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : t.getValue())
				if (t.getKey().getState() == Thread.State.BLOCKED && frame.getClassName().equals(PlaybackTask.class.getName()))
					return true;
		return false;
	}

	@Test
	public void tapOnTakeWhoseFileIsGoneSaysSoAndDropsRow() throws Exception {
		take("Gone", 440, 4410);
		take("Kept", 440, 4410);
		main = TestSupport.startMain();
		// Only the corrected file is deleted, yet the tap must also remove the original and the
		// row.
		corrected("Gone").delete();
		tap(row("Gone"));
		assertEquals("Error: File was not found!", shown());
		assertEquals("Kept", TestSupport.rows());
		assertFalse(original("Gone").exists());
	}

	@Test
	public void tapOnCorruptedTakeSaysSo() throws Exception {
		take("Bad", 440, 4410);
		// 100 zero bytes replace the whole file, so no valid WAV header is left.
		Files.write(corrected("Bad").toPath(), new byte[100]);
		main = TestSupport.startMain();
		tap(0);
		assertEquals("ERROR!: Audio file is corrupted and could not be opened!", shown());
	}

	@Test
	public void tapWithViewerOnSdCardOpensIt() throws Exception {
		// A registered viewer plus a mounted SD card moves the folders to external storage, and a
		// tap then hands the file to the viewer instead of the in-app player.
		install(Intent.ACTION_VIEW);
		sdCard();
		assertTrue(AppUI.useExternalStorage && AppUI.viewerExists);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Perfect Vocal/Corrected"), AppUI.correctedFolder);
		take("Song", 440, 4410);
		main = TestSupport.startMain();
		tap(0);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(corrected("Song")), view.getData());
		assertEquals("audio/wav", view.getType());
	}

	@Test
	public void longPressSelectsTapsToggleAndCheckMarkOrBackEnds() throws Exception {
		take("A", 440, 4410);
		take("B", 440, 4410);
		main = TestSupport.startMain();
		longPress(0);
		assertTrue(((CheckableLayout) rowView(0)).isChecked());
		assertEquals("1 selected", "" + AppUI.selectedCountText.getText());
		assertTrue(menu().findItem(R.id.menu_rename).isVisible());
		// With one take selected, the drop-down shows the single-selection items.
		AppUI.cabExtraImage.performClick();
		assertEquals(View.VISIBLE, AppUI.singleSelectionItems.getVisibility());
		// Back with the drop-down open only closes it; the selection stays, so the next tap makes
		// two selected.
		main.onBackPressed();
		assertEquals(View.GONE, AppUI.dropDownLayout.getVisibility());
		tap(1);
		assertEquals("2 selected", "" + AppUI.selectedCountText.getText());
		Menu menu = menu();
		assertTrue(menu.findItem(R.id.menu_delete2).isVisible() && !menu.findItem(R.id.menu_rename).isVisible());
		AppUI.cabExtraImage.performClick();
		assertTrue(AppUI.multiSelectionItems.getVisibility() == View.VISIBLE && AppUI.singleSelectionItems.getVisibility() == View.GONE);
		// The second click closes the drop-down again, so the next Back ends the selection
		// instead.
		AppUI.cabExtraImage.performClick();
		tap(0);
		assertEquals("1 selected", "" + AppUI.selectedCountText.getText());
		main.onBackPressed();
		assertEquals(0, AppUI.selectionList.selectedPositions.size());
		assertFalse(((CheckableLayout) rowView(1)).isChecked());
		assertTrue(menu().findItem(R.id.menu_add_recording).isVisible());
		longPress(1);
		// The check mark ends the action mode, just as Back does.
		AppUI.fakeCab.getChildAt(0).performClick(); // the check mark
		assertEquals(0, main.actionMode);
		assertFalse(((CheckableLayout) rowView(1)).isChecked());
	}

	@Test
	public void playOriginalPlaysOriginalFile() throws Exception {
		take("Song", 440, 4410);
		main = TestSupport.startMain();
		longPress(0);
		dropDown("Play original");
		assertEquals(original("Song"), AppUI.player.getFile());
		assertTrue(waitFor(TakesListTest::tasksEnded));
		assertTrue(PlaybackController.position > 90 && PlaybackController.audioTrack == null);
	}

	@Test
	public void renameRenamesBothFilesAndAsksBeforeOverwriting() throws Exception {
		take("A", 440, 4410);
		// The three takes differ in length, so a file's size shows whose samples it holds: C is
		// 13230*2+44 bytes.
		take("B", 440, 8820);
		take("C", 440, 13230);
		// Sort choice 0 puts the rows in name order, so the renamed take lands between A and B.
		AppUI.sortBy = 0;
		main = TestSupport.startMain();
		longPress(row("C"));
		dropDown("Rename");
		assertEquals("C", nameField().getText().toString());
		nameField().setText("Ab");
		button(YES);
		assertEquals("A,Ab,B", TestSupport.rows());
		assertEquals(13230 * 2 + 44, original("Ab").length());
		assertFalse(kept("C"));
		// Answering NO leaves both files, then YES replaces B with Ab's samples. Each answer must
		// also clear the selection.
		for (int answer : new int[] {NO, YES}) {
			longPress(row("Ab"));
			dropDown("Rename");
			nameField().setText("B");
			button(YES);
			assertEquals("Overwrite?: A recording with this name already exists. Do you want to replace it?", shown());
			button(answer);
			assertEquals(0, AppUI.selectionList.selectedPositions.size());
		}
		assertEquals("A,B", TestSupport.rows());
		assertEquals(13230 * 2 + 44, corrected("B").length());
		assertEquals(13230 * 2 + 44, original("B").length());
		assertFalse(kept("Ab"));
	}

	@Test
	public void deleteAsksThenDeletesBothFilesAndCancelKeepsThem() throws Exception {
		take("A", 440, 4410);
		take("B", 440, 4410);
		take("C", 440, 4410);
		main = TestSupport.startMain();
		longPress(row("A"));
		tap(row("B"));
		dropDown("Delete");
		assertEquals("Delete these recordings?", shown());
		button(NO);
		// NO leaves all three pairs on disk.
		assertEquals(3, AppUI.correctedFolder.list().length);
		longPress(row("C")); // the cancelled selection must not join this one
		assertEquals("1 selected", "" + AppUI.selectedCountText.getText());
		dropDown("Delete");
		assertEquals("Delete this recording?", shown());
		button(YES);
		assertFalse(kept("C"));
		assertEquals(2, AppUI.fileAdapter.getCount());
		longPress(0);
		tap(1);
		// The options-menu delete item takes the same confirm path as the drop-down entry.
		main.onOptionsItemSelected(menu().findItem(R.id.menu_delete2));
		TestSupport.idle();
		button(YES);
		assertEquals(0, AppUI.correctedFolder.list().length + AppUI.originalFolder.list().length);
		assertEquals(View.VISIBLE, AppUI.noFilesText.getVisibility());
	}

	@Test
	public void reprocessCorrectsOriginalAgainAndPlaysIt() throws Exception {
		take("Song", 455, 44100);
		// The corrected file is replaced by 4410 silent samples with an old date. The only 455 Hz
		// source left is then the original, and the date change can be seen.
		File song = TestSupport.writeWav(corrected("Song"), 0, 4410);
		song.setLastModified(1000000000000L);
		main = TestSupport.startMain();
		String oldDate = AppUI.fileAdapter.getItem(0).subtitle;
		longPress(0);
		dropDown("Reprocess");
		assertEquals("Process this recording again with the current settings?", shown());
		button(YES);
		assertTrue(waitFor(() -> Process.finished));
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
		double hz = frequency(song);
		assertTrue("corrected to " + hz + " Hz", Math.abs(hz - 466.16) < 4);
		// Reprocessing must refresh the row's stored modified time and its date subtitle, and then
		// play the new file.
		assertEquals(song.lastModified(), AppUI.fileAdapter.getItem(0).modified);
		assertFalse(oldDate.equals(AppUI.fileAdapter.getItem(0).subtitle));
		assertEquals(song, AppUI.player.getFile());
		assertTrue(waitFor(TakesListTest::tasksEnded));
		assertTrue(PlaybackController.position > 900);
	}

	@Test
	public void reprocessFinishesOnLastBlockShorterThanOverlap() throws Exception {
		int n = com.tortatec.perfectvocal.recording.Recorder.getBufferSize();
		// One full buffer plus 1000 samples, so the last block is shorter than the overlap.
		take("Song", 455, n + 1000);
		main = TestSupport.startMain();
		longPress(0);
		dropDown("Reprocess");
		button(YES);
		assertTrue(waitFor(() -> Process.finished));
		assertEquals(0, Process.state);
		// the last block's 1000 samples are corrected, not replaced by silence
		short[] s = RecordTakeTest.samples(corrected("Song"));
		int peak = 0;
		for (int i = n; i < n + 1000; i++) peak = Math.max(peak, Math.abs(s[i]));
		assertTrue("peak " + peak, peak > 5000);
	}

	@Test
	public void reprocessKeepsTakeThatStartsWithLongSilence() throws Exception {
		int n = com.tortatec.perfectvocal.recording.Recorder.getBufferSize();
		// The take is 4n silent samples. The tone file's 4n data bytes (2n samples) are written
		// from sample 2n on, so the second half becomes the tone.
		take("Song", 0, 4 * n);
		// the original's second half is the tone, so the level pass's first section is longer than a block
		File tone = TestSupport.writeWav(File.createTempFile("tone", ".wav"), 455, 2 * n);
		RandomAccessFile r = new RandomAccessFile(original("Song"), "rw");
		r.seek(44 + 4 * n);
		r.write(Files.readAllBytes(tone.toPath()), 44, 4 * n);
		r.close();
		main = TestSupport.startMain();
		longPress(0);
		dropDown("Reprocess");
		button(YES);
		assertTrue(waitFor(() -> Process.finished));
		int peak = 0;
		for (short v : RecordTakeTest.samples(corrected("Song"))) peak = Math.max(peak, Math.abs(v));
		assertTrue("peak " + peak, peak > 5000);
	}

	@Test
	public void reprocessWithoutOriginalSaysFileWasNotFound() throws Exception {
		File song = TestSupport.writeWav(corrected("Song"), 440, 4410);
		main = TestSupport.startMain();
		longPress(0);
		dropDown("Reprocess");
		button(YES);
		assertTrue(waitFor(() -> shown().equals("Error: File was not found!")));
		// The corrected file keeps its 4410 samples, so a failed reprocess leaves it untouched.
		assertEquals(4410 * 2 + 44, song.length());
	}

	@Test
	public void shareSendsCorrectedFilesThroughChooserOrSaysWhyNot() throws Exception {
		sdCard();
		take("A", 440, 4410);
		take("B", 440, 4410);
		main = TestSupport.startMain();
		longPress(row("A"));
		dropDown("Share");
		assertEquals("Error: There were no apps available on your device that could share this recording!", shown());
		install(Intent.ACTION_SEND);
		// canShareAudio is computed again after the install, because it is held in a field.
		AppUI.canShareAudio = AppUI.hasShareTarget(1);
		longPress(row("A"));
		dropDown("Share");
		Intent send = chosen();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(corrected("A")), send.getParcelableExtra(Intent.EXTRA_STREAM));
		longPress(row("A"));
		tap(row("B"));
		dropDown("Share");
		send = chosen();
		// Two selected takes go out as one multiple-send with both corrected URIs, and sharing
		// clears the selection.
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertTrue(files.size() == 2 && files.contains(Uri.fromFile(corrected("B"))));
		assertEquals(0, AppUI.selectionList.selectedPositions.size());
		// Turning external storage off makes share refuse, whatever targets exist.
		AppUI.useExternalStorage = false;
		longPress(0);
		dropDown("Share");
		assertEquals("Error: This feature is not supported when no SD card is available!", shown());
	}

	@Test
	public void setAsRingtoneInsertsTakeAndMakesItDefaultOrSaysWhyNot() throws Exception {
		sdCard();
		take("Song", 440, 4410);
		main = TestSupport.startMain();
		longPress(0);
		dropDown("Set as ringtone");
		assertEquals("Set this recording as your ringtone?", shown());
		button(YES); // Robolectric's media store, as Android's since 11, refuses rows naming their file (_data)
		assertEquals("Error: Ringtone could not be set!", shown());
		// From here on, inserts into MediaStore.AUTHORITY reach the stub, whose onCreate clears
		// inserted.
		Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
		longPress(0);
		dropDown("Set as ringtone");
		button(NO);
		assertNull(MediaStoreStub.inserted);
		assertEquals(0, AppUI.selectionList.selectedPositions.size());
		longPress(0);
		dropDown("Set as ringtone");
		button(YES);
		ContentValues row = MediaStoreStub.inserted;
		assertEquals(corrected("Song").getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
		assertTrue(row.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
		// The system's default ringtone must be the URI the insert returned.
		assertEquals(MediaStoreStub.uri, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
		AppUI.useExternalStorage = false;
		longPress(0);
		dropDown("Set as ringtone");
		assertEquals("Error: Feature is not supported when no SD card is available!", shown());
	}

	/** The media store of a phone that takes rows naming their file. */
	public static class MediaStoreStub extends ContentProvider {
		/**
		 * These are static so that the test can read what the provider instance received.
		 */
		static ContentValues inserted;
		static Uri uri;

		public boolean onCreate() {
			inserted = null;
			return true;
		}

		public Uri insert(Uri table, ContentValues values) {
			inserted = values;
			// A fixed row id 7 is appended to the table URI, and the result is kept for the
			// default-ringtone check.
			return uri = ContentUris.withAppendedId(table, 7);
		}

		/**
		 * The remaining provider operations do nothing.
		 */
		public String getType(Uri u) { return "audio/wav"; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * The same tone and length go to both folders, as a processed take would leave them.
	 */
	static void take(String name, double hz, int samples) throws Exception {
		TestSupport.writeWav(corrected(name), hz, samples);
		TestSupport.writeWav(original(name), hz, samples);
	}

	static File corrected(String name) {
		return new File(AppUI.correctedFolder, name + ".wav");
	}

	static File original(String name) {
		return new File(AppUI.originalFolder, name + ".wav");
	}

	/**
	 * True if either file of the pair is still there.
	 */
	static boolean kept(String name) {
		return corrected(name).exists() || original(name).exists();
	}

	/** The SD card is mounted: the folders are chosen again as at the app's start. */
	static void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The folders are set again because they were chosen under the earlier storage state.
		AppUI.initFolders();
	}

	/** Installs an app whose activity takes WAV audio for this action. */
	static void install(String action) throws Exception {
		ComponentName app = new ComponentName("com.example.audio", "com.example.audio.Main");
		IntentFilter filter = new IntentFilter(action, "audio/wav");
		// CATEGORY_DEFAULT is needed for an implicit intent passed to startActivity to resolve to
		// this activity.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(AppUI.appContext.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(AppUI.appContext.getPackageManager()).addIntentFilterForActivity(app, filter);
	}

	/**
	 * Returns -1 if no row has that label.
	 */
	static int row(String label) {
		for (int i = 0; i < AppUI.fileAdapter.getCount(); i++) if (AppUI.fileAdapter.getItem(i).label.equals(label)) return i;
		return -1;
	}

	static View rowView(int p) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame: the list lays out its rows
		// ListView children are only the laid-out rows, so the index is counted from the first
		// visible position.
		return AppUI.selectionList.getChildAt(p - AppUI.selectionList.getFirstVisiblePosition());
	}

	static void tap(int p) {
		AppUI.selectionList.performItemClick(rowView(p), p, p);
		TestSupport.idle();
	}

	static void longPress(int p) {
		// The long-click listener is called directly, with the row's view and position.
		AppUI.selectionList.getOnItemLongClickListener().onItemLongClick(AppUI.selectionList, rowView(p), p, p);
		TestSupport.idle();
	}

	/** Opens the drop-down and taps its shown row with that text. */
	static void dropDown(String text) {
		// The click opens the drop-down. Only the group that is visible is searched, and each
		// child whose text matches is clicked.
		AppUI.cabExtraImage.performClick();
		for (ViewGroup g : new ViewGroup[] {AppUI.singleSelectionItems, AppUI.multiSelectionItems}) {
			for (int i = 0; g.getVisibility() == View.VISIBLE && i < g.getChildCount(); i++) {
				View v = g.getChildAt(i);
				if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) v.performClick();
			}
		}
		TestSupport.idle();
	}

	/** The options menu as the framework builds it. */
	Menu menu() {
		// onCreateOptionsMenu then onPrepareOptionsMenu, in the framework's order, so the
		// visibility of each item reflects the current selection.
		Menu menu = new com.android.internal.view.menu.MenuBuilder(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		return menu;
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String shown() {
		return TestSupport.dialogText(dialog());
	}

	static void button(int which) {
		dialog().getButton(which).performClick();
		TestSupport.idle();
	}

	static View playButton(AlertDialog player) {
		// The player dialog's third child is its play/pause button.
		return ((ViewGroup) shadowOf(player).getView()).getChildAt(2);
	}

	TextView nameField() {
		// The rename dialog is the fragment tagged "MainActivity", and its input field holds the
		// name.
		return ((AudioDialogFragment) main.getSupportFragmentManager().findFragmentByTag("MainActivity")).inputField;
	}

	Intent chosen() {
		// Sharing goes through a chooser, and the real send intent is carried in EXTRA_INTENT.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	static boolean trackIs(int state) {
		AudioTrack t = PlaybackController.audioTrack;
		return t != null && t.getPlayState() == state;
	}

	/** The app's background tasks have all ended (waitFor's last idle delivers their results). */
	static boolean tasksEnded() {
		// AsyncTask.THREAD_POOL_EXECUTOR is declared as an Executor, so it is cast to read
		// getActiveCount.
		return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
	}

	/** Polls for up to 20 s while the main looper runs what the worker threads post. */
	static boolean waitFor(Callable<Boolean> done) throws Exception {
		// There are 2000 tries 10 ms apart, about 20 s plus idle time. The extra idle after
		// success runs whatever the finished work posted.
		for (int i = 0; i < 2000; i++, Thread.sleep(10)) {
			TestSupport.idle();
			if (done.call()) {
				TestSupport.idle();
				return true;
			}
		}
		return false;
	}

	/** Zero crossings of the middle half of a WAV file, as a frequency. */
	static double frequency(File wav) throws Exception {
		byte[] b = Files.readAllBytes(wav.toPath());
		int n = (b.length - 44) / 2, crossings = 0;
		// Each data byte at 44+2i+1 is the high byte of a little-endian sample, so its sign bit is
		// the sample's sign; crossings in both directions are counted. A sine crosses twice per
		// period, so over the middle half the count is about f·n/44100, and dividing by the whole
		// duration gives f: for 44100 samples at 455 Hz, about 455 crossings divided by 1 s is
		// 455.
		for (int i = n / 4; i < 3 * n / 4; i++) if ((b[44 + 2 * i + 1] < 0) != (b[44 + 2 * i + 3] < 0)) crossings++;
		return crossings / (n / 44100.0);
	}
}
