/*
 * Closes the help topic list when its title bar back button is clicked.
 */
package com.obletec.bplusc.help;

import android.view.View;

class MainPageBackListener implements View.OnClickListener {
    final HelpMainPage mainPage;

    MainPageBackListener(HelpMainPage mainPage) {
        this.mainPage = mainPage;
    }

    @Override
    public void onClick(View p1) {
        mainPage.finish();
    }
}
