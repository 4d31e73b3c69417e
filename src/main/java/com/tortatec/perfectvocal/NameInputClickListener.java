/*
 * Confirm handler for a name dialog: it stores the fragment's input text in AppUI.renameTarget and
 * then calls the main activity's startRename.
 */
package com.tortatec.perfectvocal;

import android.content.DialogInterface;

class NameInputClickListener implements DialogInterface.OnClickListener {
	final AudioDialogFragment dialog;

	NameInputClickListener(AudioDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface nameInputDialog, int id) {
		// Get name
        AppUI.renameTarget = dialog.inputField.getText().toString();
        AppUI.mainActivity.startRename();
	}
}
