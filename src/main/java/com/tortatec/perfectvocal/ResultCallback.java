/*
 * Handles a license response. For a valid request with a status-0 item whose account matches, it
 * sets adRemovalPurchased and saves that account. Otherwise it clears the flag, saves an empty
 * account, and checks a non-null item again with adListener.
 */
package com.tortatec.perfectvocal;

import licensing.LicenseListener;
import licensing.MediaItem;
import licensing.Request;
import licensing.Response;

class ResultCallback implements LicenseListener {
	ResultCallback() {
		//EMPTY
	}
	
	@Override
	public void onResponse(Request r, Response o) {
		if (AppUI.licenseClient != null) {
			if (r.isValid()) {
				boolean resolved = true;
				MediaItem item = o.getItem();
				if (item == null) {
					resolved = false;
				}
				if (resolved && item.getStatus() == 0) {
					//check if the user account matches
					if (AppUI.matchesAccount(item.getAccount())) {
						//the user is licensed
						AppUI.adRemovalPurchased = true;
						AppUI.saveLoadedFile(item.getAccount());
					} else {
						AppUI.adRemovalPurchased = false;
						AppUI.saveLoadedFile("");
						if (resolved) {
							AppUI.licenseClient.check(item, AppUI.adListener);
						}
					}
				} else {
					//item is invalid
					AppUI.adRemovalPurchased = false;
					AppUI.saveLoadedFile("");
					if (resolved) {
						AppUI.licenseClient.check(item, AppUI.adListener);
					}
				}
			}
		}
		// Runs on every response, including invalid ones and when licenseClient is null.
		AppUI.updateMainUi();
	}
}
