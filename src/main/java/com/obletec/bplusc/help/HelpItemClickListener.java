/*
 * Opens HelpPage for the clicked help topic, passing its position as "page" and its title as
 * "page_name".
 */
package com.obletec.bplusc.help;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class HelpItemClickListener implements AdapterView.OnItemClickListener {
    final HelpMainPage mainPage;

    HelpItemClickListener(HelpMainPage mainPage) {
        this.mainPage = mainPage;
    }

    @Override
    public void onItemClick(AdapterView<?> view, View convert, int index,
            long id) {
        Intent intent = new Intent(mainPage, HelpPage.class);
        // HelpPage picks its text by this index, so the order of HelpMainPage's items must match
        // the order of its pages.
        intent.putExtra("page", index);
        intent.putExtra("page_name", (String) mainPage.items.get(index));
        mainPage.startActivity(intent);
    }
}
