package com.tortatec.perfectvocal;

import android.content.DialogInterface;

class StartClickListener implements DialogInterface.OnClickListener{
	final AudioDialogFragment owner;
	StartClickListener(AudioDialogFragment parent){
		owner=parent;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// updateLikeCount(true) runs on every press, before the Facebook share opens.
		AppUI.updateLikeCount(true);
		AppUI.mainActivity.shareOnFacebook();
	}

}
