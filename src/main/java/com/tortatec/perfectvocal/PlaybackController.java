package com.tortatec.perfectvocal;

import android.annotation.SuppressLint;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.IOException;
import java.util.Timer;

/**
 * Holds information about the playing of audio data
 */
public class PlaybackController {

	/**
	 * Loads track from a file
	 * @param name Take name, without folder or .wav
	 */
	public static void load(String name, boolean corrected) throws IOException {
		AppUI.player.load(name, corrected);
		// A 44100 Hz sample count divided by 44.1 gives milliseconds: 441000 samples is 10000 ms.
		durationMs = (int)(AppUI.player.getDuration() / 44.1);
		paused = false;
		pauseRequested = false;
		playing = false;
		threadRunning = false;
		position = 0;
		PlaybackController.state = 0;
		// These views are cleared on every load, so setSeekBar and setPlayButton must be called
		// again afterwards.
		progressTimer = null;
		audioTrack = null;
		seekBar = null;
		playButton = null;
	}
	
	/**
	 * Toggles playback status
	 * @return Paused status
	 */
	public static boolean togglePlayback() {
		boolean ret = false;
		if (paused) {
			paused = false;
			playButton.setImageResource(R.drawable.pause_button);
		} else {
			paused = true;
			playButton.setImageResource(R.drawable.play_button);
		}
		// Returns true when playback should now run, not the paused state. playButton must already
		// be set.
		ret = !paused;
		return ret;
	}
	
	/**
	 * Request pause stops playback
	 */
	public static void requestPause() {
		pauseRequested = true;
	}
	
	/**
	 * Stops playback and cleans up
	 */
	public static void stop() {
		pauseRequested = false;
		playing = false;
		//wait for finish
		while (threadRunning) {/*EMPTY*/}
		try {
			AppUI.player.close();
		} catch (Exception e) {
			//EMPTY
		}
	}
	
	/**
	 * Starts playback or resumes
	 */
	@SuppressLint("NewApi")
	public static void play() {
		// While a pause is pending, the loop is still alive and waiting. Clearing the flag resumes
		// it instead of starting a second task.
		if (pauseRequested) {
			pauseRequested = false;
		} else {
			playing = true;
			// executeOnExecutor exists from API 11. The thread pool keeps playback from queuing
			// behind other tasks.
			if (Build.VERSION.SDK_INT > 10) {
				(new PlaybackTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				(new PlaybackTask()).execute();
			}
		}
	}
	
	/**
	 * Updates progress on UI thread
	 */
	static void updateProgress() {
		// Called from the Timer thread, which must not touch views.
		AppUI.mainActivity.runOnUiThread(new ProgressUpdater());
	}
	
	/**
	 * Indicates if currently paused
	 */
	private static boolean paused;
	
	/**
	 * Indicates if the user has asked for the song to pause this is an indication of state
	 * pauseRequested can be true while playing is false when a short pause period occurs
	 */
	static volatile boolean pauseRequested;
	
	/**
	 * Indicates if currently playing
	 */
	static volatile boolean playing;
	
	/**
	 * Indicates if playback thread is running
	 */
	static volatile boolean threadRunning;
	
	/**
	 * Position in ms
	 */
	static int position;
	
	/**
	 * Duration
	 */
	private static int durationMs;
	
	/**
	 * Timer
	 */
	static Timer progressTimer;
	
	/**
	 * Audio track
	 */
	static AudioTrack audioTrack;
	
	/**
	 * Sets play button
	 * @param b Button
	 */
	public static void setPlayButton(ImageView b) {
		playButton = b;
		playButton.setOnClickListener(new PlayToggleListener());
	}
	
	/**
	 * Sets progress
	 * @param bar Progress bar
	 */
	public static void setSeekBar(SeekBar bar) {
		seekBar = bar;
		// The max is in ms, the same unit as position.
		seekBar.setMax(durationMs);
	}
	
	/**
	 * Play button
	 */
	private static ImageView playButton;
	
	/**
	 * Seek bar
	 */
	static SeekBar seekBar;
	
	/**
	 * State
	 * 0 = OK
	 * 1 = AudioTrack error
	 * 2 = Playback
	 * 3 = Data Error
	 * 4 = IO Error
	 */
	public static byte state;
}
