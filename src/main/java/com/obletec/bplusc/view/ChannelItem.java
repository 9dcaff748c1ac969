package com.obletec.bplusc.view;

/**
 * An entry the store lists: a channel of the login reply (id and name), or a newspaper of the
 * newspaper welcome reply (its book id, detail page, share text and cover images).
 */
public class ChannelItem {
    public String channelId;
    public String channelName;
    public String bookId;
    public String detailInfoUrl;
    public String shareText;
    public String iconCoverUrl;
    public String newspapersCoverUrl;
}
