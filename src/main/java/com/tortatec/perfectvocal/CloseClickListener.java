/*
 * Dialog button listener that dismisses the AudioDialogFragment given at construction, whichever
 * button or dialog the click came from.
 */
package com.tortatec.perfectvocal;

import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener {
	final AudioDialogFragment dialog;

	CloseClickListener(AudioDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int id) {
        // Closes the fragment this listener belongs to.
        this.dialog.dismiss();
	}
}
