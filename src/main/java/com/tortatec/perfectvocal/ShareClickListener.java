/*
 * Keeps a reference to its AudioDialogFragment for a dialog button; a click on it returns without
 * any effect.
 */
package com.tortatec.perfectvocal;

import android.content.DialogInterface;

class ShareClickListener implements DialogInterface.OnClickListener{
	final AudioDialogFragment owner;
	ShareClickListener(AudioDialogFragment parent){
		owner=parent;
	}
	@Override
	public void onClick(DialogInterface dialog, int id) {
	}

}
