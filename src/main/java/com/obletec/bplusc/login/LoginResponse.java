package com.obletec.bplusc.login;

import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.CatalogStore;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.presenter.parser.ContentDocParser;
import com.obletec.bplusc.presenter.parser.XmlDocParser;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseElement;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.view.ChannelItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The accepted authenticate reply, read from its cache file: the user, the login page image, the
 * channels, the catalogs and the store's notice. Values the reply leaves out are null.
 */
class LoginResponse {
    String imageUrl;
    String imageName;
    String customerName;
    String customerId;
    String tokenId;
    String loginDetail;

    /**
     * The settings that the newsstand (NewsstandCallback, NewsstandWebPage) and the newspaper
     * channel's tabs (TabUrlProvider) read their start pages from; the store lists each page as a
     * catalog of that name with its address.
     */
    private static final List<String> PAGE_SETTINGS = Arrays.asList("pub_subscription_magazine_news_id",
            "pub_foci_catalog_id", "pub_subscription_catalog_id", "pub_topic_catalog_id", "pub_picture_catalog_id");

    private final Context context;
    private final ResponseData doc;
    private final ResponseElement user;

    LoginResponse(Context context, String path) {
        this.context = context;
        doc = XmlDocParser.parse(path);
        ArrayList<ResponseElement> users = doc == null ? new ArrayList<ResponseElement>()
                : doc.getElements("Response.Authenticate4Rsp.UserInfo");
        user = users.isEmpty() ? null : users.get(0);
        imageUrl = value("imageUrl");
        imageName = value("imageName");
        customerName = value("userName");
        customerId = value("customerID");
        loginDetail = value("loginDetail");
        tokenId = ErrorMessages.getTokenId();
        // The store's notice, shown once at start (LocalMainActivity.showNoticeDialog).
        ArrayList<ResponseElement> notice = elements("notice");
        ErrorMessages.setMessage(notice.isEmpty() ? null : notice.get(0).getValue());
    }

    private String value(String name) {
        return user == null ? null : ContentDocParser.text(user, name);
    }

    private ArrayList<ResponseElement> elements(String path) {
        return doc == null ? new ArrayList<ResponseElement>()
                : doc.getElements("Response.Authenticate4Rsp." + path);
    }

    boolean isSmsRequired() {
        return "true".equalsIgnoreCase(value("smsRequired"));
    }

    String getUserId() {
        return value("userID");
    }

    String getOwnerId() {
        return value("ownerID");
    }

    String getCatalogId() {
        return value("catalogID");
    }

    String getSubscribeCode() {
        return value("subscribeCode");
    }

    ArrayList<ChannelItem> getChannels() {
        ArrayList<ChannelItem> channels = new ArrayList<ChannelItem>();
        for (ResponseElement element : elements("ChannelList.Channel")) {
            ChannelItem channel = new ChannelItem();
            channel.channelId = ContentDocParser.text(element, "channelID");
            channel.channelName = ContentDocParser.text(element, "channelName");
            channels.add(channel);
        }
        return channels;
    }

    /**
     * Keeps the catalogs the reply lists (it was asked for them with cataloglist): their ids, and
     * the rows the bottom tabs look up by parent and name. A reply without catalogs keeps the
     * stored rows. The pages' addresses go to their settings, and the pages waiting for them hear
     * so.
     */
    void commit() {
        ArrayList<String> catalogs = new ArrayList<String>();
        ArrayList<String[]> rows = new ArrayList<String[]>();
        boolean pages = false;
        for (ResponseElement element : elements("CatalogList.Catalog")) {
            String name = ContentDocParser.text(element, "catalogName");
            if (PAGE_SETTINGS.contains(name)) {
                AppConfig.getInstance(context).setValue(name, ContentDocParser.text(element, "url"));
                pages = true;
            }
            String id = ContentDocParser.text(element, "catalogID");
            catalogs.add(id);
            rows.add(new String[] { id, ContentDocParser.text(element, "parentID"), name,
                    ContentDocParser.text(element, "hasChild"), ContentDocParser.text(element, "url") });
        }
        CatalogStore.setCatalogList(catalogs);
        if (!rows.isEmpty()) {
            DatabaseHelper.getInstance(context).saveCatalogs(rows);
        }
        if (pages) {
            context.sendBroadcast(new Intent("NEWSPAPER_TAB_URL_AVAILABLE_listenlistencpxy"));
        }
    }
}
