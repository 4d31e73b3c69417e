package com.tortatec.perfectvocal;

import android.content.DialogInterface;

class StopClickListener implements DialogInterface.OnClickListener{
	final AudioDialogFragment owner;
	StopClickListener(AudioDialogFragment parent){
		owner=parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Recording stops through the main activity; dialog and which are not used.
		AppUI.mainActivity.setAsRingtone();
	}

}
