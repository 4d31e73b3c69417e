package com.tortatec.perfectvocal;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	final AudioDialogFragment dialog;

	ConfirmClickListener(AudioDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int id) {
        // Raises the like count and opens the Play Store page. The stored dialog is not used.
        AppUI.updateLikeCount(true);
        AppUI.mainActivity.openPlayStorePage();
	}
}
