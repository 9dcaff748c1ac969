/*
 * Asks the server for a content's fascicle list and turns the reply into one handler message.
 * onResponse parses the numeric code, then picks what to attach. On 2016 it attaches the offer
 * read from the cache file, on 0 the fascicles that parseFascicles builds from the loaded
 * document, and for any other code it attaches nothing. parseFascicles makes one DownloadEntry per
 * fascicle, each tagged with the reply's content id.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.database.model.DownloadEntry;
import com.obletec.bplusc.presenter.parser.ContentDocParser;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the fascicles (issues) of a content to download. Posts what=77 with the code in both
 * arg1 and arg2; obj is the list of DownloadEntry on 0 and the ProductInfo on 2016.
 */
public class DownloadPresenter extends AbsPresenter {

    public DownloadPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResponse(final String code, final Bundle params) {
        Message message = new Message();
        // Integer.parseInt throws NumberFormatException for a code that isn't a decimal integer,
        // and then no message is sent.
        message.arg1 = Integer.parseInt(code);
        message.arg2 = message.arg1;
        if (message.arg1 == 2016) {
            message.obj = ContentDocParser.parse(getCacheFile());
        } else if (message.arg1 == 0) {
            message.obj = parseFascicles(loadDocument());
        }
        message.what = 77;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    /**
     * Returns an empty list, never null, for a missing document. If several contentId elements
     * appear, the last one wins; with none, every entry's bookId stays null. Example: a reply with
     * contentId 42 and two Fascicle elements gives two entries, both with bookId 42.
     */
    private static List<DownloadEntry> parseFascicles(ResponseData doc) {
        List<DownloadEntry> list = new ArrayList<DownloadEntry>();
        if (doc == null) {
            return list;
        }
        String contentId = null;
        for (ResponseElement id : doc.getElements("Response.GetFascicleListRsp.contentId")) {
            contentId = id.getValue();
        }
        for (ResponseElement fascicle : doc
                .getElements("Response.GetFascicleListRsp.FascicleList.Fascicle")) {
            DownloadEntry entry = new DownloadEntry();
            entry.bookId = contentId;
            entry.fascicleId = ContentDocParser.text(fascicle, "fascicleId");
            entry.chapterId = entry.fascicleId;
            entry.itemId = entry.fascicleId;
            entry.url = ContentDocParser.text(fascicle, "url");
            entry.fileSize = ContentDocParser.text(fascicle, "fileSize");
            list.add(entry);
        }
        return list;
    }

    @Override
    protected String getRequestName() {
        return "getFascicleList";
    }
}
