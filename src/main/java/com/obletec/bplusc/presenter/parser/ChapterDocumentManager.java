/*
 * Turns a chapter reply into a ChapterItem through one shared instance that keeps no state.
 * parseChapterItem scans each Response element's child replies in order and stops at the first one
 * holding a ChapterInfo, so it works whatever the reply is named. read copies that element's
 * fields, including the ids, names, charge modes, fee types and prices of the previous and next
 * chapters.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseElement;
import com.obletec.bplusc.util.StringUtils;

import java.util.ArrayList;

/**
 * Reads the ChapterInfo of a chapter reply (getChapterInfo, getContent, subscribeChapter...).
 */
public class ChapterDocumentManager {
    private static final ChapterDocumentManager instance = new ChapterDocumentManager();

    public static ChapterDocumentManager getInstance() {
        return instance;
    }

    /**
     * @return the chapter, or null when the reply holds no ChapterInfo
     */
    public ChapterItem parseChapterItem(ResponseData data) {
        // A null reply gives null, the same result as a reply without a ChapterInfo.
        if (data == null) {
            return null;
        }
        for (ResponseElement response : data.getElements("Response")) {
            // The first reply with a ChapterInfo wins; later replies, and further ChapterInfo
            // elements in the same reply, are never read.
            for (ResponseElement rsp : response.getChildren()) {
                ArrayList<ResponseElement> info = rsp.getChildren("ChapterInfo");
                if (info != null) {
                    return read(info.get(0), new ChapterItem());
                }
            }
        }
        return null;
    }

    /**
     * Fills the given item and returns it. Every text field missing from e is set to null,
     * overwriting any value the item already held, so callers passing an existing item lose its
     * old values.
     */
    static ChapterItem read(ResponseElement e, ChapterItem item) {
        item.contentId = ContentDocParser.text(e, "contentId");
        item.chapterId = ContentDocParser.text(e, "chapterId");
        item.chapterName = ContentDocParser.text(e, "chapterName");
        // status is read from the element named type, not one named status; its text goes through
        // StringUtils.parseInt with 0 as the fallback argument.
        item.status = StringUtils.parseInt(ContentDocParser.text(e, "type"), 0);
        item.playUrl = ContentDocParser.text(e, "playUrl");
        item.description = ContentDocParser.text(e, "description");
        item.path = ContentDocParser.text(e, "path");
        item.fileFormat = ContentDocParser.text(e, "fileFormat");
        item.resourceType = ContentDocParser.text(e, "resourceType");
        item.audition = ContentDocParser.text(e, "audition");
        item.special = ContentDocParser.text(e, "special");
        item.duration = ContentDocParser.text(e, "duration");
        // orderNum goes through StringUtils.parseInt with 0 as the fallback; the prev and next
        // prices below stay as text.
        item.orderNum = StringUtils.parseInt(ContentDocParser.text(e, "orderNum"), 0);
        item.prevChapterId = ContentDocParser.text(e, "prevChapterId");
        item.prevChapterName = ContentDocParser.text(e, "prevChapterName");
        item.prevChargeMode = ContentDocParser.text(e, "prevChargeMode");
        item.prevFeeType = ContentDocParser.text(e, "prevFeeType");
        item.prevPrice = ContentDocParser.text(e, "prevPrice");
        item.nextChapterId = ContentDocParser.text(e, "nextChapterId");
        item.nextChapterName = ContentDocParser.text(e, "nextChapterName");
        item.nextChargeMode = ContentDocParser.text(e, "nextChargeMode");
        item.nextFeeType = ContentDocParser.text(e, "nextFeeType");
        item.nextPrice = ContentDocParser.text(e, "nextPrice");
        return item;
    }
}
