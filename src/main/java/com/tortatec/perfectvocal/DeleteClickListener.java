/*
 * Dialog button listener that stores its AudioDialogFragment; onClick makes no change to dialog or
 * app state.
 */
package com.tortatec.perfectvocal;

import android.content.DialogInterface;

class DeleteClickListener implements DialogInterface.OnClickListener{
	final AudioDialogFragment owner;
	DeleteClickListener(AudioDialogFragment parent){
		owner=parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
