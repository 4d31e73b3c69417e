/*
 * Dialog button listener that dismisses the AudioDialogFragment given at construction, whichever
 * button or dialog the click came from.
 */
package com.tortatec.perfectvocal;

import android.content.DialogInterface;

class ApplyClickListener implements DialogInterface.OnClickListener {
	final AudioDialogFragment dialog;

	ApplyClickListener(AudioDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
        // Closes the fragment this listener belongs to.
        this.dialog.dismiss();
	}
}
