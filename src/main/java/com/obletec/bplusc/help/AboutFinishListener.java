/*
 * Closes the about screen when its title bar back button is clicked.
 */
package com.obletec.bplusc.help;

import android.view.View;

class AboutFinishListener implements View.OnClickListener {
    final HelpAbout about;

    AboutFinishListener(HelpAbout about) {
        this.about = about;
    }

    @Override
    public void onClick(View p1) {
        about.finish();
    }
}
