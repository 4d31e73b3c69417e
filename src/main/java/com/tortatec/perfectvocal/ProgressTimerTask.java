/*
 * On each timer tick, asks PlaybackController to post a progress update.
 */
package com.tortatec.perfectvocal;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {
	final PlaybackTask playbackTask;

	ProgressTimerTask(PlaybackTask t) {
		playbackTask = t;
	}
	
	@Override
	public void run() {
		PlaybackController.updateProgress();
	}
}
