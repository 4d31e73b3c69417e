package com.tortatec.perfectvocal;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;

import com.tortatec.perfectvocal.recording.Recorder;

import java.io.IOException;
import java.util.Timer;

/**
 * Initiate playback task in background
 */
class PlaybackTask extends AsyncTask<Void, Integer, Void> {
		
	/**
	 * Performs playback action in background
	 * @return null
	 */
	protected Void playInBackground(Void... params) {
		// onPreExecute sets a nonzero state when the track could not be built. Flags are cleared
		// so stop() does not spin forever.
		if (PlaybackController.state != 0) {
			//initialization failed
			if (PlaybackController.audioTrack != null) {
				PlaybackController.audioTrack.release();
				PlaybackController.audioTrack = null;
			}
			PlaybackController.playing = false;
			PlaybackController.threadRunning = false;
		} else {
			int read = 0;
			short[] audiodata = AppUI.player.getBuffer();
			int bufferSize = audiodata.length;
			// A track that is not initialised plays nothing: it is released and the flags are
			// cleared below.
			if (PlaybackController.audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				try {
					PlaybackController.audioTrack.play();
				} catch (IllegalStateException e) {
					PlaybackController.state = 2;
					PlaybackController.audioTrack.release();
					PlaybackController.audioTrack = null;
					PlaybackController.playing = false;
					PlaybackController.threadRunning = false;
					return null;
				}
				
				//manage UI
				PlaybackController.progressTimer = new Timer();
				// Posts progress every 250 ms, starting at once.
				PlaybackController.progressTimer.scheduleAtFixedRate(new ProgressTimerTask(this), 0, 250);
				
				//IMPORTANT! audioTrack.write will block until all data is rendered and the next block is called
				
				int written = 0;
				// Exits when stop() clears playing or the last short block is written.
				while (PlaybackController.playing) {
					//playing sound
					try {
						read = AppUI.player.readBuffer();
					} catch (IOException e) {
						//there was an error in the source
						PlaybackController.state = 4;
						try {
							PlaybackController.audioTrack.stop();
						} catch (IllegalStateException er) {
							//do nothing to audio track
						}
						PlaybackController.audioTrack.release();
						PlaybackController.audioTrack = null;
						PlaybackController.playing = false;
						PlaybackController.threadRunning = false;
						return null;
					}
					// A zero read writes nothing, and written keeps its previous value.
					if (read > 0) {
						written = PlaybackController.audioTrack.write(audiodata, 0, read);
					}
					// A negative write count is an AudioTrack error. A short read, below the
					// buffer length, marks the last block, which is still written and counted.
					if (written < 0) {
						//bad track data
						PlaybackController.state = 3;
						try {
							PlaybackController.audioTrack.stop();
						} catch (IllegalStateException q) {
							//EMPTY
						}
						PlaybackController.audioTrack.release();
						PlaybackController.audioTrack = null;
						PlaybackController.playing = false;
						PlaybackController.threadRunning = false;
						return null;
					} else if (read != bufferSize) {
						//found end, avoid looping again
						PlaybackController.playing = false;
					}
					// The compound assignment casts back to int, so each block drops its fraction:
					// 4096 samples adds 92 ms.
					PlaybackController.position += read / 44.1;
					if (PlaybackController.pauseRequested) {
						//the user requested a pause
						try {
							// Pause the track, then poll every 5 ms until play() clears
							// pauseRequested or stop() clears playing.
							PlaybackController.audioTrack.pause();
						} catch (IllegalStateException e) {
							PlaybackController.state = 2;
							//could not pause properly
							PlaybackController.audioTrack.release();
							PlaybackController.audioTrack = null;
							PlaybackController.playing = false;
							PlaybackController.threadRunning = false;
							return null;
						}
						while (PlaybackController.pauseRequested && PlaybackController.playing) {
							//loop actively until the user resumes or stops the track
							try {
								Thread.sleep(5);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// Stopped while paused. This returns here without reaching the end-of-loop
						// stop.
						if (!PlaybackController.playing) {
							try {
								PlaybackController.audioTrack.stop();
							} catch (IllegalStateException e) {
								PlaybackController.state = 2;
								//could not stop properly
								PlaybackController.audioTrack.release();
								PlaybackController.audioTrack = null;
								PlaybackController.playing = false;
								PlaybackController.threadRunning = false;
								return null;
							}
							PlaybackController.playing = false;
							PlaybackController.audioTrack.release();
							PlaybackController.audioTrack = null;
							PlaybackController.threadRunning = false;
							return null;
						}
						try {
							// Resumes the same track with no seek; the next block follows the last
							// one written.
							PlaybackController.audioTrack.play();
						} catch (IllegalStateException e) {
							PlaybackController.state = 2;
							//could not play again
							PlaybackController.audioTrack.release();
							PlaybackController.audioTrack = null;
							PlaybackController.playing = false;
							PlaybackController.threadRunning = false;
							return null;
						}
					}
				}
				try {
					// Normal end of data or stop().
					PlaybackController.audioTrack.stop();
				} catch (IllegalStateException e) {
					PlaybackController.state = 2;
					PlaybackController.audioTrack.release();
					PlaybackController.audioTrack = null;
					PlaybackController.playing = false;
					PlaybackController.threadRunning = false;
					return null;
				}
			}
			PlaybackController.audioTrack.release();
			PlaybackController.audioTrack = null;
			PlaybackController.playing = false;
			PlaybackController.threadRunning = false;
		}
		return null;
	}
	
	/**
	 * Runs on the UI thread after playback is finished or unable to complete
	 * @param retValue Unused value returned from doInBackground
	 */
	protected void onPlaybackFinished(Void retValue) {
		if (PlaybackController.progressTimer != null) PlaybackController.progressTimer.cancel();
		// Nonzero state is reported by its code. Otherwise the bar is filled, and toggling sets
		// the paused state so the button shows play again.
		if (PlaybackController.state != 0) {
			AppUI.mainActivity.showPlaybackError(0, PlaybackController.state);
		} else {
			PlaybackController.seekBar.setProgress(PlaybackController.seekBar.getMax());
			PlaybackController.togglePlayback();
		}
	}
	
    /**
     * Starts background work
     */
	@Override
	protected Void doInBackground(Void... params) {
		return this.playInBackground(params);
	}
	
	/**
	 * Callback
	 */
	@Override
    protected void onPostExecute(Void param) {
		this.onPlaybackFinished(param);
	}
	
	/**
	 * Prepares background task
	 */
	@Override
    public void onPreExecute() {
		//initialize audio track
		PlaybackController.state = 0;
        try {
			// Buffer is twice Recorder.getBufferSize(). Bad parameters throw
			// IllegalArgumentException rather than return null.
			PlaybackController.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, AppUI.sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, Recorder.getBufferSize() << 1, AudioTrack.MODE_STREAM);
		} catch (IllegalArgumentException e) {
			//could not build audiotrack object
			PlaybackController.state = 1;
			return;
		}
        if (PlaybackController.audioTrack == null) {
        	//could not build audiotrack object
        	PlaybackController.state = 1;
		} else {
			//initialize output streams and info here
			//move to beginning
			PlaybackController.position = 0;
			// Every run restarts the player from the beginning.
			AppUI.player.seek(0);
			//start reading file
			AppUI.player.start();
			// Set on the UI thread before the background work starts, so a stop() issued right
			// after play() still waits.
			PlaybackController.threadRunning = true;
		}
	}
}
