/*
 * Keeps a reference to its AudioDialogFragment for a dialog button; a click on it returns without
 * any effect.
 */
package com.tortatec.perfectvocal;

import android.content.DialogInterface;

class SkipClickListener implements DialogInterface.OnClickListener{
	final AudioDialogFragment owner;
	SkipClickListener(AudioDialogFragment parent){
		owner=parent;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
