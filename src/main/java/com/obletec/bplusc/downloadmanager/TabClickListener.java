/*
 * Switches DMView between the downloading tab and the completed tab. A tap on a tab that is
 * already selected does nothing. Otherwise the text colors and selection flags are swapped and
 * viewMode is set. The tab's list, or the empty page if that list has no items, is placed in the
 * content layout. Both adapters are then refreshed and the layout redrawn.
 */
package com.obletec.bplusc.downloadmanager;

import android.view.View;

import com.norsavio.client.R;

class TabClickListener implements View.OnClickListener
{
    final DMView view;

    TabClickListener(DMView view)
    {
        this.view = view;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.download_manage_tab_start:
                // The selected flag guards against redoing the switch on repeated taps.
                if (!this.view.startTab.isSelected())
                {
                    this.view.completedTab.setTextColor(this.view.context.getResources().getColor(R.color.setting_page_textview_color));
                    this.view.startTab.setTextColor(this.view.context.getResources().getColor(R.color.Unite_Link_Text));
                    this.view.startTab.setSelected(true);
                    this.view.completedTab.setSelected(false);
                    this.view.completedTab.setTextColor(this.view.context.getResources().getColor(R.color.setting_page_textview_color));
                    this.view.completedTab.setBackgroundDrawable(null);
                    this.view.viewMode = ViewMode.START_VIEW;
                    // An empty download list shows the empty page. DownloadReceiver later checks
                    // for that page by tag and replaces it once items arrive.
                    if (this.view.startAdapter.getData().size() == 0)
                    {
                        this.view.showEmptyView();
                    }
                    else
                    {
                        this.view.showStartList();
                    }
                    // Refreshing both adapters makes rows reflect updates that arrived while their
                    // tab was hidden. DownloadReceiver refreshes the completed list only while its
                    // tab is showing.
                    this.view.refreshAdapters();
                    this.view.contentLayout.invalidate();
                }
                break;

            case R.id.download_manage_tab_completed:
                if (!this.view.completedTab.isSelected())
                {
                    this.view.completedTab.setTextColor(this.view.context.getResources().getColor(R.color.Unite_Link_Text));
                    this.view.completedTab.setSelected(true);
                    this.view.startTab.setSelected(false);
                    this.view.startTab.setTextColor(this.view.context.getResources().getColor(R.color.setting_page_textview_color));
                    this.view.startTab.setBackgroundDrawable(null);
                    this.view.viewMode = ViewMode.COMPLETED_VIEW;
                    // Mirrors the start branch, checking the completed adapter's list instead.
                    if (this.view.completedAdapter.getData().size() == 0)
                    {
                        this.view.showEmptyView();
                    }
                    else
                    {
                        this.view.showCompletedList();
                    }
                    this.view.refreshAdapters();
                    this.view.contentLayout.invalidate();
                }
                break;
        }
    }
}
