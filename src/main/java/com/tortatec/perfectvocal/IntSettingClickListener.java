/*
 * Writes a dropdown choice into shared AppUI state and the AppUI.editor preferences, then commits
 * and closes the owner's source dialog; one click changes at most one field.
 */
package com.tortatec.perfectvocal;

import android.content.DialogInterface;

/**
 * Routes a clicked row into one int setting chosen by Settings.editedRank; the row index itself
 * is the stored value.
 */
class IntSettingClickListener implements DialogInterface.OnClickListener{

	/**
	 * Supplies getString for the preference keys and the sourceDialog that is dismissed after each
	 * click.
	 */
	final AudioDialogFragment owner;
	
	IntSettingClickListener(AudioDialogFragment parent){
		owner=parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// AppUI.selection is shared state and keeps the last clicked row even when no field
		// changes.
		AppUI.selection=which;
		// Ranks 5, 7, 8, 9, 11 and any other value match no case; nothing is stored, but the steps
		// after the switch still run.
		switch(Settings.editedRank){
			case 0: //Quality dropdown
				// Each case writes only when the value differs, so picking the current row adds
				// nothing to the editor.
				if(AppUI.selection!=AppUI.quality){
					AppUI.quality=AppUI.selection;
					AppUI.editor.putInt(owner.getString(R.string.settingsQuality), AppUI.quality);
				}
				break;
			case 1: // tracking strictness
				if(AppUI.selection!=AppUI.trackingStrictness){
					// Example: clicking row 2 while editedRank is 1 sets trackingStrictness to 2
					// and stores 2.
					AppUI.trackingStrictness=AppUI.selection;
					AppUI.editor.putInt(owner.getString(R.string.settingsTrackingStrictness), AppUI.trackingStrictness);
				}
				break;
			case 2:
				if(AppUI.selection!=AppUI.keyType){
					AppUI.keyType=AppUI.selection;
					AppUI.editor.putInt(owner.getString(R.string.settingsDefaultKeyType), AppUI.keyType);
				} 
				break;
			case 3:
				if(AppUI.selection!=AppUI.keyNote){
					AppUI.keyNote=AppUI.selection;
					AppUI.editor.putInt(owner.getString(R.string.settingsDefaultKeyNote), AppUI.keyNote);
				}
				break;
			case 4:
				if(AppUI.selection!=AppUI.correctionRate){
					AppUI.correctionRate=AppUI.selection;
					AppUI.editor.putInt(owner.getString(R.string.settingsCorrectionRate), AppUI.correctionRate);
				}
				break;
			case 6:
				if(AppUI.selection!=AppUI.sortBy){
					AppUI.sortBy=AppUI.selection;
					AppUI.editor.putInt(owner.getString(R.string.settingsSortBy), AppUI.sortBy);
				}
				break;
			case 10:
				if(AppUI.selection!=AppUI.pitchShiftAmount){
					AppUI.pitchShiftAmount=AppUI.selection;
					AppUI.editor.putInt(owner.getString(R.string.settingsPitchShiftAmount), AppUI.pitchShiftAmount);
				}
				break;
				
			case 12:
				if(AppUI.selection!=AppUI.formantShiftAmount){
					AppUI.formantShiftAmount=AppUI.selection;
					AppUI.editor.putInt(owner.getString(R.string.settingsFormantShiftAmount), AppUI.formantShiftAmount);
				}
				break;
		}
		// Runs for every editedRank, then settings are reapplied and the source dialog closed.
		AppUI.editor.commit();
		AppUI.applyChangedSettings();
		owner.sourceDialog.dismiss();
		
	}

}
