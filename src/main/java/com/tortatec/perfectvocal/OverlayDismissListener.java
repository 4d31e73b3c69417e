/*
 * Closes the extra drop-down menu on click by hiding AppUI.dropDownLayout and clearing
 * extraMenuOpen; does nothing when the menu is already closed.
 */
package com.tortatec.perfectvocal;

import android.view.View;

class OverlayDismissListener implements View.OnClickListener {
	final MainActivity activity;
	
	OverlayDismissListener(MainActivity m) {
		activity = m;
	}
	
	@Override
	public void onClick(View v) {
		if (activity.extraMenuOpen) {
			AppUI.dropDownLayout.setVisibility(View.GONE);
			activity.extraMenuOpen = false;
		}
	}
}
