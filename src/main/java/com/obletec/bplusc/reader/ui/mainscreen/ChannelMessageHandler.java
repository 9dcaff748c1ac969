/*
 * Receives channel-switch messages for the main screen and turns the channel tag in the message's
 * Bundle into navigation. Tags tied to separate screens start the matching activity.
 * CHANNEL_TAG_OBLETEC launches an installed client or, failing that, opens a web page in a
 * browser. Any other tag is treated as a channel inside this screen: it is broadcast, saved to
 * AppConfig and drawn by rebuilding the top and bottom navigation views through MainScreen. The
 * handler reads and updates MainScreen's channel bar, tab state, sub-tab bar and navigation bar,
 * and uses the static MainScreen.context, so these must exist before any message is handled.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadMoreActivity;
import com.obletec.bplusc.settings.SettingCustomer;
import com.obletec.bplusc.web.CommonWebPage;
import com.norsavio.client.R;

import java.util.HashMap;

class ChannelMessageHandler extends Handler {
    /**
     * Screen whose bars, tab state and navigation views each branch reads or updates.
     */
    final MainScreen mainScreen;

    ChannelMessageHandler(MainScreen mainScreen) {
        this.mainScreen = mainScreen;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        String channelTag = null;
        String bottomTabTag = null;
        // A missing Bundle leaves both tags null, so the message is ignored by the check below.
        Bundle data = msg.getData();
        if (data != null) {
            channelTag = data.getString("CHANNEL_TAG_KEY");
            bottomTabTag = data.getString("BOTTOM_TAB_TAG_KEY");
            data.getString("TOP_TAB_TAG_KEY");
        }

        // Nothing happens without a channel tag, so senders must put CHANNEL_TAG_KEY in the
        // message data.
        if(null == channelTag) return;

        // Each equals call is made on the literal, so a tag that matches none of the named cases
        // falls through to the final branch, which switches channels inside this screen.
        if("8".equals(channelTag))
        {
            // Every branch except CHANNEL_TAG_OBLETEC first marks the tab in the channel bar and
            // commits the tag to AppConfig, then navigates.
            mainScreen.channelBar.setTag(channelTag);
            // The tag is set and committed before startActivity, so AppConfig holds the new
            // channel before navigation begins.
            com.obletec.bplusc.config.AppConfig.setChannelTag(channelTag);
            com.obletec.bplusc.config.AppConfig.commit();
            Intent intent = new Intent(MainScreen.context, LocalMainActivity.class);
            intent.addFlags(131072);
            intent.putExtra("return_local_bookshelf", true);
            MainScreen.context.startActivity(intent);
        } else if("CHANNEL_TAG_SETTING".equals(channelTag))
        {
            mainScreen.channelBar.setTag(channelTag);
            com.obletec.bplusc.config.AppConfig.setChannelTag(channelTag);
            com.obletec.bplusc.config.AppConfig.commit();
            Intent intent = new Intent(MainScreen.context, SettingCustomer.class);
            MainScreen.context.startActivity(intent);
        } else if("CHANNEL_TAG_SEARCH".equals(channelTag))
        {
            mainScreen.channelBar.setTag(channelTag);
            com.obletec.bplusc.config.AppConfig.setChannelTag(channelTag);
            com.obletec.bplusc.config.AppConfig.commit();
            Intent intent = new Intent(MainScreen.context, CommonWebPage.class);
            // The search page is a fixed address handed to CommonWebPage under the URL extra.
            final String strURL = "http://wap.reader.example/rbc/p/t_search.jsp?vt=3";
            intent.putExtra("URL", strURL);
            MainScreen.context.startActivity(intent);
        } else if("CHANNEL_TAG_RECENTREAD".equals(channelTag))
        {
            mainScreen.channelBar.setTag(channelTag);
            com.obletec.bplusc.config.AppConfig.setChannelTag(channelTag);
            com.obletec.bplusc.config.AppConfig.commit();
            Intent intent = new Intent(MainScreen.context, RecentlyReadMoreActivity.class);
            mainScreen.startActivity(intent);
        } else if ("CHANNEL_TAG_OBLETEC".equals(channelTag))
        {
            // Only this branch leaves the channel bar and AppConfig untouched, so the selected
            // channel stays as it was when the user leaves for the other client or the browser.
            if(com.obletec.bplusc.util.ErrorMessages.isReaderClientInstalled(mainScreen))
            {
                // A MAIN/LAUNCHER intent limited to one package opens that app's launcher entry;
                // NEW_TASK with RESET_TASK_IF_NEEDED starts it in its own task or brings an
                // existing task forward.
                Intent intent = new Intent("android.intent.action.MAIN", null);
                intent.addCategory("android.intent.category.LAUNCHER");
                final String PACKAGE_ANDROID = "com.ophone.reader.ui"; // android
                // client's
                intent.setPackage(PACKAGE_ANDROID);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                mainScreen.startActivity(intent);
            } else {
                final String strURL = "http://wap.reader.example/iread/autoAdapt;jsessionid=SESSION_ID_PLACEHOLDER?df=1&t=1&pg=109980&lab=190314";
                Uri uri = Uri.parse(strURL);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // If no app can handle the view intent, startActivity throws
                // ActivityNotFoundException; catching it keeps the handler running and shows a
                // short toast instead.
                try
                {
                    mainScreen.startActivity(intent);
                } catch (ActivityNotFoundException e)
                {
                    e.printStackTrace();
                    Toast.makeText(MainScreen.context, R.string.notice_for_no_browser, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Other components learn of the switch by broadcast before this screen updates its own
            // state; the tag travels under the same CHANNEL_TAG_KEY used in messages.
            Intent i = new Intent("CHANNEL_NAVIGATION_SYNCHRONOUS_UPDATE_listenlistencpxy");
            i.putExtra("CHANNEL_TAG_KEY", channelTag);
            mainScreen.sendBroadcast(i);

            mainScreen.channelBar.setTag(channelTag);
            com.obletec.bplusc.config.AppConfig.setChannelTag(channelTag);
            com.obletec.bplusc.config.AppConfig.commit();
            // The cases below replace this map's TOP_NAVIGATION_VIEW and BOTTOM_NAVIGATION_VIEW
            // entries; for tags with no case of their own, the map is passed back unchanged.
            HashMap<String, View> abviews = mainScreen.getNavigationViews();

            // Each channel case works in the same order: record the tab in channelTabState, clear
            // the sub-tab bar with null, set the navigation bar's channel and tab, then store that
            // tab's top view and the bottom view.
            if ("5".equals(channelTag))
            {
                mainScreen.channelTabState.setCurrentTab(channelTag, "TAB_TAG_RECOMMEND");
                mainScreen.subTabBar.setTab(channelTag, null);
                mainScreen.navigationBar.setChannel(channelTag,
                        "TAB_TAG_RECOMMEND");
                abviews.put("TOP_NAVIGATION_VIEW", mainScreen.navigationBar.getTopView("TAB_TAG_RECOMMEND"));
                abviews.put("BOTTOM_NAVIGATION_VIEW", mainScreen.navigationBar.getBottomView());
            } else if ("CHANNEL_TAG_MYSPACE".equals(channelTag))
            {
                // In the my-space channel, the bottom tab from the message picks the starting tab:
                // TAB_TAG_RESERVE reopens that tab, and any other value, including null, opens
                // TAB_TAG_INFO.
                if ("TAB_TAG_RESERVE".equals(bottomTabTag))
                { // 反回到"我的预约"页面时需初始化子频道标签
                    mainScreen.channelTabState.setCurrentTab(channelTag,
                            "TAB_TAG_RESERVE");
                    mainScreen.subTabBar.setTab(channelTag, null);
                    mainScreen.navigationBar.setChannel(channelTag,
                            "TAB_TAG_RESERVE");
                    abviews.put("TOP_NAVIGATION_VIEW", mainScreen.navigationBar.getTopView("TAB_TAG_RESERVE"));
                    abviews.put("BOTTOM_NAVIGATION_VIEW", mainScreen.navigationBar.getBottomView());
                } else {
                    mainScreen.channelTabState.setCurrentTab(channelTag, "TAB_TAG_INFO");
                    mainScreen.subTabBar.setTab(channelTag, null);
                    mainScreen.navigationBar.setChannel(channelTag, "TAB_TAG_INFO");
                    abviews.put("TOP_NAVIGATION_VIEW", mainScreen.navigationBar.getTopView("TAB_TAG_INFO"));
                    abviews.put("BOTTOM_NAVIGATION_VIEW", mainScreen.navigationBar.getBottomView());
                }
            }
            // Reached for every tag in this branch, so even tags with no case of their own have
            // their views redrawn from the map.
            mainScreen.updateNavigationViews(abviews);
        }
    }
}
