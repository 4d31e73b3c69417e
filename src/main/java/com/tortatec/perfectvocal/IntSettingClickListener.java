package com.tortatec.perfectvocal;

import android.content.DialogInterface;

/**
 * Routes a clicked row into one int setting chosen by Settings.selectedCount; the row index itself
 * is the stored value.
 */
class IntSettingClickListener implements DialogInterface.OnClickListener{

	final AudioDialogFragment owner;
	
	IntSettingClickListener(AudioDialogFragment parent){
		owner=parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Recorded before the switch, so AppUI.selection updates even when no case matches.
		AppUI.selection=which;
		switch(Settings.selectedCount){
			case 0: //Quality dropdown
				// An unchanged choice skips putInt; the commit and refresh below still run.
				if(AppUI.selection!=AppUI.qualitySetting){
					AppUI.qualitySetting=AppUI.selection;
					AppUI.preferencesEditor.putInt(owner.getSettingKey(R.string.settingsQuality), AppUI.qualitySetting);
				}
				break;
			case 1: // tracking strictness
				if(AppUI.selection!=AppUI.trackingStrictness){
					AppUI.trackingStrictness=AppUI.selection;
					AppUI.preferencesEditor.putInt(owner.getSettingKey(R.string.settingsTrackingStrictness), AppUI.trackingStrictness);
				}
				break;
			case 2:
				if(AppUI.selection!=AppUI.defaultKeyType){
					AppUI.defaultKeyType=AppUI.selection;
					AppUI.preferencesEditor.putInt(owner.getSettingKey(R.string.settingsDefaultKeyType), AppUI.defaultKeyType);
				} 
				break;
			case 3:
				if(AppUI.selection!=AppUI.defaultKeyNote){
					AppUI.defaultKeyNote=AppUI.selection;
					AppUI.preferencesEditor.putInt(owner.getSettingKey(R.string.settingsDefaultKeyNote), AppUI.defaultKeyNote);
				}
				break;
			case 4:
				if(AppUI.selection!=AppUI.correctionRate){
					AppUI.correctionRate=AppUI.selection;
					AppUI.preferencesEditor.putInt(owner.getSettingKey(R.string.settingsCorrectionRate), AppUI.correctionRate);
				}
				break;
			case 6:
				if(AppUI.selection!=AppUI.sortBy){
					AppUI.sortBy=AppUI.selection;
					AppUI.preferencesEditor.putInt(owner.getSettingKey(R.string.settingsSortBy), AppUI.sortBy);
				}
				break;
			case 10:
				if(AppUI.selection!=AppUI.pitchShiftAmount){
					AppUI.pitchShiftAmount=AppUI.selection;
					AppUI.preferencesEditor.putInt(owner.getSettingKey(R.string.settingsPitchShiftAmount), AppUI.pitchShiftAmount);
				}
				break;
				
			case 12:
				if(AppUI.selection!=AppUI.formantShiftAmount){
					AppUI.formantShiftAmount=AppUI.selection;
					AppUI.preferencesEditor.putInt(owner.getSettingKey(R.string.settingsFormantShiftAmount), AppUI.formantShiftAmount);
				}
				break;
		}
		// Runs for every selectedCount, then settings are reapplied and the source dialog redrawn
		// to show the choice.
		AppUI.preferencesEditor.commit();
		AppUI.applyChangedSettings();
		owner.sourceDialog.refresh();
		
	}

}
