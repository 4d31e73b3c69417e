package com.tortatec.perfectvocal;

import android.content.DialogInterface;

class PreviewClickListener implements DialogInterface.OnClickListener{
	final AudioDialogFragment owner;
	PreviewClickListener(AudioDialogFragment parent){
		owner=parent;
	}
	public void onClick(DialogInterface dialog, int which) {
		// Overwrites the entry AppUI.duplicateIndex names at click time.
		AppUI.mainActivity.applyRename(AppUI.duplicateIndex);
	}

}
