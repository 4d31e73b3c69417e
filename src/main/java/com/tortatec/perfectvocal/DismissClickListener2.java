/*
 * Keeps a reference to its AudioDialogFragment for a dialog button; a click on it returns without
 * any effect.
 */
package com.tortatec.perfectvocal;

import android.content.DialogInterface;

class DismissClickListener2 implements DialogInterface.OnClickListener{
	final AudioDialogFragment owner;
	DismissClickListener2(AudioDialogFragment parent){
		owner=parent;
	}
	public void onClick(DialogInterface dialog, int which) {

	}

}
