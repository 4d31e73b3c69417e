package com.tortatec.perfectvocal;

import licensing.LicenseListener;
import licensing.Request;
import licensing.Response;

class BillingSetupListener implements LicenseListener {
	BillingSetupListener() {
		//EMPTY
	}

	@Override
	public void onResponse(Request r, Response o) {
		if (r.isValid()) {
			// Billing is ready: query the licence
			AppUI.appInstance.onLicenseCheck();
		} else {
			// No billing: show the ads
			AppUI.updateMainUi();
		}
	}
}
