package com.tortatec.perfectvocal;

/**
 * Progress bar updater
 */
class ProgressUpdater implements Runnable {

	/**
	 * Updates progress
	 */
	@Override
	public void run() {
		// Runs on the UI thread. seekBar must be set.
		PlaybackController.seekBar.setProgress(PlaybackController.position);
	}
}
