/*
 * A long press toggles the row's selection and passes the result to setActionMode.
 */
package com.tortatec.perfectvocal;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	
	ItemLongClickListener(MainActivity m) {
		activity = m;
	}
	
	final MainActivity activity;

	@Override
	@SuppressLint("NewApi")
	public boolean onItemLongClick(AdapterView l, View v, int position, long id) {
		// In action mode 0, earlier selections are reset first.
		if (activity.actionMode == 0) AppUI.selectionList.resetSelections();
		activity.setActionMode(AppUI.selectionList.toggleSelection(position, v));
		// True consumes the event.
		return true;
	}
}
