/*
 * Dialog button listener that clears AppUI.updated and, when AppUI.newInstall is set, also calls
 * AppUI.updateActivity.
 */
package com.tortatec.perfectvocal;

import android.content.DialogInterface;

class ClearFlagClickListener implements DialogInterface.OnClickListener{
	final AudioDialogFragment owner;
	ClearFlagClickListener(AudioDialogFragment parent){
		owner=parent;
	}
	public void onClick(DialogInterface dialog, int which) {
		AppUI.updated=false;
		if(AppUI.newInstall){
			AppUI.updateActivity();
		}
	}

}
