package com.tortatec.perfectvocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.tortatec.perfectvocal.recording.Recorder;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Record a take: main screen -> Recording -> microphone -> both processing paths -> the list. */
@RunWith(RobolectricTestRunner.class)
public class RecordTakeTest {
	/** The microphone: a sine tone (clipped past full scale) at about real time, counting what it gave. */
	static class Mic implements ShadowAudioRecord.AudioRecordSource {
		final double hz, amp;
		volatile long given;
		Mic(double hz, double amp) { this.hz = hz; this.amp = amp; }
		@Override
		public int readInShortArray(short[] a, int off, int n, boolean blocking) {
			for (int i = 0; i < n; i++, given++) a[off + i] = (short) Math.max(-32768, Math.min(32767, amp * Math.sin(2 * Math.PI * hz * given / 44100)));
			try { Thread.sleep(n * 1000L / 44100); } catch (InterruptedException e) { }
			return n;
		}
	}

	ActivityController<MainActivity> main;
	Mic mic;

	@Before
	public void setUp() {
		TestSupport.resetApp();
		// as a new process: AppUI.onCreate counted the names of a list an earlier test left
		AppUI.nextNameNumber = 1;
		main = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.idle();
	}

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
		PlaybackController.stop();
		if (PlaybackController.progressTimer != null) PlaybackController.progressTimer.cancel();
		// AppUI.onCreate of the next test runs before its @Before: leave no list behind for it
		TestSupport.resetApp();
	}

	/** Taps the add button and brings up the Recording screen it starts; allowed answers the permission request. */
	Recording openRecording(boolean allowed) {
		main.get().StartRecording(null);
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Recording.class.getName(), started.getComponent().getClassName());
		main.pause().stop();
		Recording rec = Robolectric.buildActivity(Recording.class, started).setup().get();
		if (allowed) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
			rec.onRequestPermissionsResult(0, new String[] { Manifest.permission.RECORD_AUDIO }, new int[] { PackageManager.PERMISSION_GRANTED });
		}
		return rec;
	}

	/** Idles the main looper until the condition holds (at most 60 s). */
	static void waitFor(Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!c.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			TestSupport.idle();
			Thread.sleep(10);
		}
	}

	/** Taps Start and lets the microphone give seconds of the tone. */
	void record(Recording rec, double amp, double seconds) throws Exception {
		mic = new Mic(455, amp);
		ShadowAudioRecord.setSource(mic);
		rec.StartRecording(AppUI.recordButton);
		final long want = (long) (seconds * 44100);
		waitFor(new Callable<Boolean>() { public Boolean call() { return mic.given >= want; } });
	}

	static void waitUntilFinishing(final Recording rec) throws Exception {
		waitFor(new Callable<Boolean>() { public Boolean call() { return rec.isFinishing(); } });
	}

	static short[] samples(File f) throws Exception {
		RandomAccessFile r = new RandomAccessFile(f, "r");
		byte[] b = new byte[(int) r.length() - 44];
		r.seek(44);
		r.readFully(b);
		r.close();
		short[] s = new short[b.length / 2];
		for (int i = 0; i < s.length; i++) s[i] = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
		return s;
	}

	/** The tone's frequency over the middle half, from its upward zero crossings. */
	static double pitch(short[] s) {
		int first = -1, last = -1, n = 0;
		for (int i = s.length / 4; i < 3 * s.length / 4; i++) {
			if (s[i - 1] < 0 && s[i] >= 0) {
				if (first < 0) first = i; else n++;
				last = i;
			}
		}
		return n * 44100.0 / (last - first);
	}

	/** A whole take: Start, 3 s of 455 Hz loud enough to clip, Stop, the progress dialog, the files, back to the list and the player. */
	void takeAndCheck() throws Exception {
		Recording rec = openRecording(true);
		record(rec, 40000, 3);
		TestSupport.idle();
		assertEquals(R.drawable.clipping, shadowOf(AppUI.clipLabel.getCompoundDrawables()[1]).getCreatedFromResId());
		rec.StartRecording(AppUI.recordButton);
		AudioDialogFragment progress = rec.dialog;
		waitUntilFinishing(rec);
		assertEquals(100, progress.progressDialog.getProgress());
		assertFalse(progress.progressDialog.isShowing());

		String name = AppUI.defaultFileName + " 1";
		File correctedFile = new File(AppUI.correctedFolder, name + ".wav");
		short[] original = samples(new File(AppUI.originalFolder, name + ".wav"));
		short[] corrected = samples(correctedFile);
		// the first buffer the microphone gives is dropped; the rest is the take
		long taken = mic.given - Recorder.getBufferSize();
		assertEquals(taken, original.length);
		assertEquals(taken, corrected.length);
		assertEquals(455, pitch(original), 1);
		// chromatic key: 455 Hz goes to A#4
		assertEquals(466.16, pitch(corrected), 2);

		main.restart().resume();
		TestSupport.idle();
		assertEquals(name, TestSupport.rows());
		AudioDialogFragment player = (AudioDialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("Play");
		assertEquals(correctedFile, player.audioFile);
		assertTrue(player.getDialog().isShowing());
	}

	@Test
	public void recordsWithBackgroundProcessing() throws Exception {
		takeAndCheck();
	}

	@Test
	public void recordsThenProcessesWhenBackgroundProcessingIsOff() throws Exception {
		AppUI.preferences.edit().putBoolean(AppUI.appContext.getString(R.string.settingsBackgroundProcessing), false).commit();
		AppUI.backgroundProcessing = false;
		AppUI.applyChangedSettings();
		takeAndCheck();
	}

	@Test
	public void adCountdownShowsAfterTakeAndClosesScreen() throws Exception {
		// a rated app with two minutes recorded: an ad is due, and the interstitial fails to load
		AppUI.updateLikeCount(false);
		AppUI.addRecordedTime(120001);
		Recording rec = openRecording(true);
		record(rec, 12000, 1);
		// Back while recording stops the take and processes it
		rec.onBackPressed();
		waitFor(new Callable<Boolean>() { public Boolean call() { return AppUI.pendingRefresh; } });
		assertEquals("5", rec.countdownText.getText().toString());
		assertFalse(rec.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals("3", rec.countdownText.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(rec.isFinishing());
		assertEquals(0, AppUI.secondsLeft);
		assertTrue(new File(AppUI.correctedFolder, AppUI.defaultFileName + " 1.wav").exists());
	}

	@Test
	public void unwritableStorageShowsError() throws Exception {
		Recording rec = openRecording(true);
		// a file where the Original folder should be
		AppUI.originalFolder.delete();
		AppUI.originalFolder.createNewFile();
		final Dialog before = ShadowDialog.getLatestDialog();
		rec.StartRecording(AppUI.recordButton);
		waitFor(new Callable<Boolean>() { public Boolean call() { return ShadowDialog.getLatestDialog() != before; } });
		assertFalse(Recorder.isRecording());
		assertEquals("Error: File was not found!", TestSupport.dialogText(ShadowDialog.getLatestDialog()));
		assertFalse(rec.isFinishing());
		assertEquals(AppUI.appContext.getString(R.string.startText), AppUI.recordButton.getText().toString());
	}

	@Test
	public void startWithoutPermissionAsksForIt() {
		Recording rec = openRecording(false);
		rec.StartRecording(AppUI.recordButton);
		assertEquals("Perfect Vocal needs permission to start recording.", ShadowToast.getTextOfLatestToast());
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(rec).getLastRequestedPermission().requestedPermissions[0]);
		assertFalse(Recorder.isRecording());
	}
}
