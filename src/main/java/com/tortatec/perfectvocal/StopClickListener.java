package com.tortatec.perfectvocal;

import android.content.DialogInterface;

class StopClickListener implements DialogInterface.OnClickListener{
	final AudioDialogFragment owner;
	StopClickListener(AudioDialogFragment parent){
		owner=parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Sets the selected take as the ringtone; dialog and which are not used.
		AppUI.mainActivity.setAsRingtone();
	}

}
