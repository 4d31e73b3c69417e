/*
 * Dialog button listener holding its AudioDialogFragment; its onClick body is empty, so clicks
 * change nothing.
 */
package com.tortatec.perfectvocal;

import android.content.DialogInterface;

class HelpClickListener implements DialogInterface.OnClickListener{
	final AudioDialogFragment owner;
	HelpClickListener(AudioDialogFragment parent){
		owner=parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
