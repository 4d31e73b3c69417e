/*
 * Handles a pick from a list dialog. The item index chooses between the feedback email, a Facebook
 * share and the Play Store page, and then the fragment's source dialog is dismissed.
 */
package com.tortatec.perfectvocal;

import android.content.DialogInterface;

class ChoiceClickListener implements DialogInterface.OnClickListener {
    final AudioDialogFragment dialog;

    ChoiceClickListener(AudioDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface unusedDialog, int which) {
        switch (which) {
            case 0:
                AppUI.mainActivity.sendFeedbackEmail();
                break;
            case 1:
                // Without Facebook sharing, item 1 falls back to the Play Store page, the same as
                // item 2.
                if (AppUI.canShareFacebook) {
                    AppUI.mainActivity.shareOnFacebook();
                } else {
                    AppUI.mainActivity.openPlayStorePage();
                }
                break;
            case 2:
                AppUI.mainActivity.openPlayStorePage();
                break;
        }

        // This runs for every index, including those no case matches.
        dialog.sourceDialog.dismiss();
    }
}
