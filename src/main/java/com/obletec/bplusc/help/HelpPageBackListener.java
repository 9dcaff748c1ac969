/*
 * Closes the help topic screen when its title bar back button is clicked.
 */
package com.obletec.bplusc.help;

import android.view.View;

class HelpPageBackListener implements View.OnClickListener {
    final HelpPage page;

    HelpPageBackListener(HelpPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        page.finish();
    }
}
