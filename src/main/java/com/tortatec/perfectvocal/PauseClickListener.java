package com.tortatec.perfectvocal;

import android.content.DialogInterface;

class PauseClickListener implements DialogInterface.OnClickListener {
	final AudioDialogFragment dialog;

	PauseClickListener(AudioDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface unused, int which) {
        // Any button deletes the selected takes. The index and the dialog are ignored.
        AppUI.mainActivity.finishDeletion();
	}
}
