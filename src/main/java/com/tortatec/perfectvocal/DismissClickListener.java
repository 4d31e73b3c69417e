/*
 * Dialog button listener that keeps a reference to its AudioDialogFragment and does nothing when a
 * button is clicked.
 */
package com.tortatec.perfectvocal;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final AudioDialogFragment dialog;

	DismissClickListener(AudioDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
	}
}
