/*
 * Saves the text of the owner's inputField as AppUI.defaultFileName, writes it to preferences,
 * then reapplies settings.
 */
package com.tortatec.perfectvocal;

import android.content.DialogInterface;

class FileNameClickListener implements DialogInterface.OnClickListener{
	final AudioDialogFragment owner;
	FileNameClickListener(AudioDialogFragment parent){
		owner=parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppUI.defaultFileName=owner.inputField.getText().toString();
		AppUI.editor.putString(owner.getString(R.string.settingsDefaultFileName), AppUI.defaultFileName);
		// commit writes the edit synchronously, before the settings are reapplied.
		AppUI.editor.commit();
		AppUI.applyChangedSettings();
	}

}
