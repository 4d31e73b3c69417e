/*
 * Keeps a reference to its AudioDialogFragment for a dialog button; a click on it returns without
 * any effect.
 */
package com.tortatec.perfectvocal;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener{
	final AudioDialogFragment owner;
	RetryClickListener(AudioDialogFragment parent){
		owner=parent;
	}
	public void onClick(DialogInterface dialog, int which) {
	}

}
