package com.tortatec.perfectvocal;

/**
 * Any callback clears the licensed flag and refreshes the main screen, whatever item and result
 * hold.
 */
class CompletionListener implements a.k {

    @Override
    public void a(a.q item, a.r result) {
        AppUI.licensed = false;
        AppUI.updateMainUi();
    }

}
