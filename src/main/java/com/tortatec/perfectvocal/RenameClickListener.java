/*
 * Dialog button listener holding its AudioDialogFragment; its onClick body is empty, so clicks
 * change nothing.
 */
package com.tortatec.perfectvocal;

import android.content.DialogInterface;

class RenameClickListener implements DialogInterface.OnClickListener{
	final AudioDialogFragment owner;
	RenameClickListener(AudioDialogFragment parent){
		owner=parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
