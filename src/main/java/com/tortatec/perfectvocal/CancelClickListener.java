/*
 * Dialog button listener that keeps a reference to its AudioDialogFragment and does nothing when a
 * button is clicked.
 */
package com.tortatec.perfectvocal;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final AudioDialogFragment dialog;

	CancelClickListener(AudioDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface nameInputDialog, int id) {
	}
}
