/*
 * Callback whose method a marks ad removal as not purchased and refreshes the main screen.
 */
package com.tortatec.perfectvocal;

class CompletionListener implements billing.AdListener {

    @Override
    public void a(licensing.MediaItem item, licensing.Request result) {
        AppUI.adRemovalPurchased = false;
        AppUI.updateMainUi();
    }

}
