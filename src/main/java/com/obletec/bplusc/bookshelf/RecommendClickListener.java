/*
 * Opens the recommendation's link in the app's web page when the banner is tapped, reading the
 * link and context from the RecommendAdvertiseView it was built with.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.web.CommonWebPage;

/**
 * Opens the page that the recommendation links to.
 */
class RecommendClickListener implements View.OnClickListener {
    final RecommendAdvertiseView view;

    RecommendClickListener(RecommendAdvertiseView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // A banner without a link ignores the tap.
        if (!StringUtils.isEmpty(view.link)) {
            Intent intent = new Intent(view.context, CommonWebPage.class);
            intent.putExtra("URL", view.link);
            view.context.startActivity(intent);
        }
    }
}
