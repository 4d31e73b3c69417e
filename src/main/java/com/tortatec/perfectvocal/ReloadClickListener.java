package com.tortatec.perfectvocal;

import android.content.DialogInterface;

class ReloadClickListener implements DialogInterface.OnClickListener{
	final AudioDialogFragment owner;
	ReloadClickListener(AudioDialogFragment parent){
		owner=parent;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Same action as ResetClickListener: the selection is cleared.
		AppUI.selectionList.resetSelections();
	}

}
