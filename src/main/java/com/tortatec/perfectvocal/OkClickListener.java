package com.tortatec.perfectvocal;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {
	final AudioDialogFragment dialog;

	OkClickListener(AudioDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
        // Same as the confirm button: updates the like count, then opens the Play Store page.
        AppUI.updateLikeCount(true);
        AppUI.mainActivity.openPlayStorePage();
	}
}
