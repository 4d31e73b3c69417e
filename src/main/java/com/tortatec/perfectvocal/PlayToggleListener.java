package com.tortatec.perfectvocal;

import android.view.View;

/**
 * Plays sound when toggled, pauses when untoggled
 * Set as the play button's listener
 */
class PlayToggleListener implements View.OnClickListener {
	
	/**
	 * Toggle click
	 */
	@Override
	public void onClick(View v) {
		// The state flips first. True means now unpaused, so start or resume; false asks the loop
		// to pause.
		if (PlaybackController.togglePlayback()) {
			PlaybackController.play();
		} else {
			PlaybackController.requestPause();
		}
	}
}
