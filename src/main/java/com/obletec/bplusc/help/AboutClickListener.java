/*
 * Counts taps on the about screen's version text in HelpAbout's shared counter and shows the tag
 * number dialog on the third tap.
 */
package com.obletec.bplusc.help;

import android.view.View;

class AboutClickListener implements View.OnClickListener {
    final HelpAbout about;

    AboutClickListener(HelpAbout about) {
        this.about = about;
    }

    // Three taps within 1.5 seconds open the tag number dialog
    @Override
    public void onClick(View p1) {
        if (about.clickCount == 0)
            about.handler.postDelayed(about.resetClickCountTask, 1500);
        about.clickCount++;
        // The check is for exactly 3, so a fourth or fifth tap before the reset shows no second
        // dialog.
        if (about.clickCount == 3) {
            TagDebugDialogFragment.newInstance().show(about.getSupportFragmentManager(), "dialog");
        }
    }
}
