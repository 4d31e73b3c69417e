/*
 * Settings screen. It fills a FileAdapter with SortItem rows, which are section headers and
 * setting rows built from the current AppUI values. It then stores the list view and adapter in
 * AppUI and attaches item click and long-click listeners. Like Recording, it adds its visible time
 * to AppUI's recorded total in onStop and keeps a destroyed flag in AppUI.
 */
package com.tortatec.perfectvocal;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.Calendar;

public class Settings extends android.support.v4.app.FragmentActivity {

	public static int editedRank;
	
	/**
	 * Rows are added in display order, so each row's position is its index in this sequence of
	 * adds, starting at 0 with the processing header.
	 */
	private void buildSettingsList() {
		FileAdapter sa = new FileAdapter(this, android.R.layout.simple_list_item_1);
		ListView sl = (ListView) findViewById(R.id.listSettings);
		sl.setAdapter(sa);
		SortItem si = new SortItem(R.string.settingsProcessingHeader);
		sa.add(si);
		si = new SortItem(R.string.settingsBackgroundProcessing, R.string.settingsBackgroundProcessingDetails, AppUI.backgroundProcessing, 7);
		sa.add(si);
		si = new SortItem(R.string.settingsQuality, R.string.settingsQualityDetails, 0, true);
		sa.add(si);
		si = new SortItem(R.string.settingsPitchCorrectionHeader);
		sa.add(si);
		si = new SortItem(R.string.settingsPitchCorrection, R.string.settingsPitchCorrectionDetails, AppUI.pitchCorrection, 8);
		sa.add(si);
		// The key type, key note and correction rate rows receive AppUI.pitchCorrection, the same
		// value as the switch row above them. The amount rows under pitch shift and formant shift
		// follow the same pattern.
		si = new SortItem(R.string.settingsDefaultKeyType, R.string.settingsDefaultKeyTypeDetails, 2, AppUI.pitchCorrection);
		sa.add(si);
		si = new SortItem(R.string.settingsDefaultKeyNote, R.string.settingsDefaultKeyNoteDetails, 3, AppUI.pitchCorrection);
		sa.add(si);
		si = new SortItem(R.string.settingsCorrectionRate, R.string.settingsCorrectionRateDetails, 4, AppUI.pitchCorrection);
		sa.add(si);
		si = new SortItem(R.string.settingsPitchShiftHeader);
		sa.add(si);
		si = new SortItem(R.string.settingsPitchShift, R.string.settingsPitchShiftDetails, AppUI.pitchShift, 9);
		sa.add(si);
		si = new SortItem(R.string.settingsPitchShiftAmount, R.string.settingsPitchShiftAmountDetails, 10, AppUI.pitchShift);
		sa.add(si);
		si = new SortItem(R.string.settingsFormantShiftHeader);
		sa.add(si);
		si = new SortItem(R.string.settingsFormantShift, R.string.settingsFormantShiftDetails, AppUI.formantShift, 11);
		sa.add(si);
		si = new SortItem(R.string.settingsFormantShiftAmount, R.string.settingsFormantShiftAmountDetails, 12, AppUI.formantShift);
		sa.add(si);
		si = new SortItem(R.string.settingsFilesHeader);
		sa.add(si);
		si = new SortItem(R.string.settingsAutoPlay, R.string.settingsAutoPlayDetails, AppUI.autoPlay, 13);
		sa.add(si);
		si = new SortItem(R.string.settingsDefaultFileName, R.string.settingsDefaultFileNameDetails, 5, true);
		sa.add(si);
		si = new SortItem(R.string.settingsSortBy, R.string.settingsSortByDetails, 6, true);
		sa.add(si);
		// onCreate attaches its listeners through these fields, so buildSettingsList must run
		// before that.
		AppUI.settingsListView = sl;
		AppUI.settingsAdapter = sa;
	}

	/**
	 * Layout click handler that closes this screen.
	 */
	public void GoBack(View view){
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
        AppUI.settingsScreen = this;
		buildSettingsList();
		AppUI.settingsListView.setOnItemClickListener(new SettingsItemClickListener(this));
		AppUI.settingsListView.setOnItemLongClickListener(new SettingsItemLongClickListener(this));
	}

    /**
     * Set in onStart. onStop passes the time elapsed since then to AppUI.addRecordedTime.
     */
    private long startTime;

    @Override
    public void onStart() {
        super.onStart();
        startTime = Calendar.getInstance().getTimeInMillis();
        // Cleared on each start and set again in onDestroy.
        AppUI.settingsDestroyed = false;
    }

    @Override
    public void onStop() {
        AppUI.addRecordedTime(Calendar.getInstance().getTimeInMillis() - startTime);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        AppUI.settingsDestroyed = true;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Results are passed on unchanged to PermissionManager.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
