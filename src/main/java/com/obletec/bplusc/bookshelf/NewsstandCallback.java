/*
 * Newsstand callback: showNewsstand puts the activity's newsstand web page into the content
 * container, and reloadContent returns to the bookshelf.
 */
package com.obletec.bplusc.bookshelf;

import android.view.ViewGroup;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.web.NewsstandWebPage;

/**
 * 报刊亭回调
 */
class NewsstandCallback implements NewsstandListener {
    final LocalMainActivity activity;

    NewsstandCallback(LocalMainActivity a) {
        activity = a;
    }

    @Override
    public void showNewsstand() {

        // The web page is built once, with the magazine id read from AppConfig, and kept on the
        // activity; later calls resume that same page instead.
        if (activity.webPage == null) {
            AppConfig pref = AppConfig.getInstance(activity.appContext);
            activity.webPage = new NewsstandWebPage(activity.appContext, activity,
                    pref.getString("pub_subscription_magazine_news_id"));
        } else {
            activity.webPage.onResume();
        }
        // The page is added so that it fills the container. ShowPopupClickListener empties the
        // container before calling this.
        activity.contentContainer.addView(activity.webPage, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    @Override
    public void reloadContent() {

        activity.showBookShelf();
    }
}
