package com.tortatec.perfectvocal;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a setting row explains it in dialog 10.
 */
class SettingsItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final Settings activity;

	SettingsItemLongClickListener(Settings activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		SortItem item = AppUI.settingsAdapter.getItem(position);
		// Headers have nothing to explain.
		if (item.type == 1) return false;
		AppUI.dialogType = 10;
		AppUI.dialogTitle = SettingsItemClickListener.TITLES[item.rank];
		AppUI.dialogMessageRes = SettingsItemClickListener.DETAILS[item.rank];
		(new AudioDialogFragment()).showOn(2, activity.getSupportFragmentManager(), "Settings");
		return true;
	}
}
