package com.tortatec.perfectvocal;

import android.content.DialogInterface;

class SaveClickListener implements DialogInterface.OnClickListener {
	final AudioDialogFragment dialog;

	SaveClickListener(AudioDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface saveDialog, int id) {
        // Reprocesses the selected take. The stored dialog is unused.
        AppUI.mainActivity.startReprocessing();
	}
}
