/*
 * Handles taps on list rows: in action mode 0 a tap plays that row's item, and in any other mode
 * it toggles the row's selection.
 */
package com.tortatec.perfectvocal;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
	ItemClickListener(MainActivity m) {
		activity = m;
	}
	
	final MainActivity activity;
	
	@Override
	public void onItemClick(AdapterView l, View v, int position, long id) {
		if (activity.actionMode == 0) {
			activity.playItemAt(true, position);
		} else {
			activity.setActionMode(AppUI.selectionList.toggleSelection(position, v));
		}
	}
}
