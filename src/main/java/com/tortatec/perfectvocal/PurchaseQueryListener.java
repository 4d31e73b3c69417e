package com.tortatec.perfectvocal;

import billing.PurchaseListener;
import licensing.MediaItem;
import licensing.Request;

class PurchaseQueryListener implements PurchaseListener {
	PurchaseQueryListener() {
		//EMPTY
	}

	@Override
	public void onPurchaseFinished(Request result, MediaItem item) {
		boolean bought = result.isValid() && item != null && item.getStatus() == 0;
		if (bought && AppUI.matchesAccount(item.getAccount())) {
			//the purchase belongs to this user
			AppUI.adRemovalPurchased = true;
			AppUI.saveLoadedFile(item.getAccount());
		} else {
			AppUI.adRemovalPurchased = false;
			// An owned item bought for other accounts is consumed, as ResultCallback does.
			if (bought && AppUI.licenseClient != null) {
				AppUI.licenseClient.check(item, AppUI.adListener);
			}
		}
		AppUI.updateMainUi();
	}
}
