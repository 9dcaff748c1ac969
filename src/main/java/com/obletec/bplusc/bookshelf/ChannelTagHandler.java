/*
 * Dispatches channel selections that arrive as handler messages: the tag read from the message
 * bundle under CHANNEL_TAG_KEY picks one of several actions. Tag "8" returns to the local
 * bookshelf and saves it as the last channel. The setting, search, recent-read and external-reader
 * tags each start their own screen, and any other tag is handed to the main screen. Several
 * branches record the tag on the activity's channel navigation so that the navigation shows the
 * chosen channel.
 */
package com.obletec.bplusc.bookshelf;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.preferences.UserPreferences;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreen;
import com.obletec.bplusc.settings.SettingCustomer;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.web.CommonWebPage;
import com.norsavio.client.R;

class ChannelTagHandler extends Handler {
    final LocalMainActivity activity;

    ChannelTagHandler(LocalMainActivity a) {
        activity = a;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle bundle = msg.getData();
        String channelTag = null;
        if (bundle != null) {
            channelTag = bundle.getString("CHANNEL_TAG_KEY");
        }

        // A message that has no bundle, or whose bundle lacks the key, is ignored.
        if (channelTag == null) {
            return;
        }

        // Tag "8" stays inside this activity: the tag is written to the preferences and saved
        // before the view goes back to the bookshelf.
        if ("8".equals(channelTag)) {
            activity.channelNavigation.setTag(channelTag);
            UserPreferences.setLastChannel(channelTag);
            UserPreferences.save();
            activity.resetToBookShelf();
        } else if ("CHANNEL_TAG_SETTING".equals(channelTag)) {
            activity.channelNavigation.setTag(channelTag);
            Intent intent = new Intent(activity.appContext, SettingCustomer.class);
            activity.startActivity(intent);
        } else if ("CHANNEL_TAG_SEARCH".equals(channelTag)) {
            activity.channelNavigation.setTag(channelTag);
            Intent intent = new Intent(activity.appContext, CommonWebPage.class);
            intent.putExtra("URL", "http://wap.bookstore.example/rbc/p/t_search.jsp?vt=3");
            activity.getBookshelfManager().openIntent(intent);
        } else if ("CHANNEL_TAG_OBLETEC".equals(channelTag)) {
            // When the separate reader client is installed, its launcher activity is started in
            // its own task. Otherwise a fixed web page is opened with ACTION_VIEW.
            boolean isInstalled = ErrorMessages.isReaderClientInstalled(activity);
            if (isInstalled) {
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER );
                intent.setPackage("com.ophone.reader.ui");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                activity.startActivity(intent);
            } else {
                Uri uri = Uri.parse("http://wap.bookstore.example/iread/autoAdapt;jsessionid=SESSION_ID_PLACEHOLDER?df=1&t=1&pg=109980&lab=190314");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // With no app able to handle the view intent, startActivity throws
                // ActivityNotFoundException; the stack trace is printed and a short toast is shown
                // instead.
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(activity.appContext, R.string.notice_for_no_browser, Toast.LENGTH_SHORT).show();
                }
            }
        } else if ("CHANNEL_TAG_RECENTREAD".equals(channelTag)) {
            // Nothing else happens here: the task given to LoginHelper.login is what sets the
            // navigation tag and opens the recently-read screen.
            LoginHelper.login(activity.appContext, new RecentReadLoginTask(this));
        } else {
            // Every remaining tag goes to the main screen with the tag as an extra;
            // REORDER_TO_FRONT reuses an existing MainScreen instance.
            Intent intent = new Intent(activity.appContext, MainScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("CHANNEL_TAG_KEY", channelTag);
            // Only the my-space tag adds the needUserPermission flag.
            if ("CHANNEL_TAG_MYSPACE".equals(channelTag)) {
                intent.putExtra("needUserPermission", true);
            }

            activity.getBookshelfManager().openIntent(intent);
        }
    }
}
