package com.tortatec.perfectvocal;

import android.content.DialogInterface;

class ResetClickListener implements DialogInterface.OnClickListener{
	final AudioDialogFragment owner;
	ResetClickListener(AudioDialogFragment parent){
		owner=parent;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Reset only clears the selection; stored settings are left untouched.
		AppUI.selectionList.resetSelections();
	}

}
