/*
 * Turns a getChapterList reply into a ChapterGroupHolder through a single shared instance.
 * parseChapterList takes the first GetChapterListRsp that has ChapterList children and copies its
 * total count, cover link and optional introduction into the holder. It then builds one
 * ChapterGroup per ChapterList, with a ChapterItem per ChapterInfo.
 */
package com.obletec.bplusc.presenter.cache;

import com.obletec.bplusc.presenter.model.AbstractInfo;
import com.obletec.bplusc.presenter.model.ChapterGroup;
import com.obletec.bplusc.presenter.model.ChapterGroupHolder;
import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.presenter.parser.ContentDocParser;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseElement;
import com.obletec.bplusc.util.StringUtils;

import java.util.ArrayList;

/**
 * Reads a getChapterList reply into one page of chapters. Chapters come in ChapterList elements,
 * one per volume (its volumeName naming the group); the reply may also carry the content's
 * AbstractInfo (intro, latest chapter) and bigLogo.
 */
public class ChapterListCache {
    private static final ChapterListCache instance = new ChapterListCache();

    public static ChapterListCache getInstance() {
        return instance;
    }

    /**
     * @return the page, or null when the reply holds no chapter list
     */
    public ChapterGroupHolder parseChapterList(ResponseData data) {
        if (data == null) {
            return null;
        }
        // Responses without ChapterList children are skipped; the first one that has them ends the
        // loop, so any later responses are ignored.
        for (ResponseElement rsp : data.getElements("Response.GetChapterListRsp")) {
            ArrayList<ResponseElement> lists = rsp.getChildren("ChapterList");
            if (lists == null) {
                continue;
            }
            ChapterGroupHolder holder = new ChapterGroupHolder();
            holder.setTotalCount(StringUtils.toInt(ContentDocParser.text(rsp, "totalRecordCount")));
            holder.setBigLogoUrl(ContentDocParser.text(rsp, "bigLogo"));
            ArrayList<ResponseElement> head = rsp.getChildren("AbstractInfo");
            // Only the first AbstractInfo element is read; a null list, which the code treats as a
            // missing element, leaves the holder's abstract info null.
            if (head != null) {
                AbstractInfo info = new AbstractInfo();
                info.intro = ContentDocParser.text(head.get(0), "intro");
                info.chapterId = ContentDocParser.text(head.get(0), "chapterId");
                info.chapterName = ContentDocParser.text(head.get(0), "chapterName");
                holder.setAbstractInfo(info);
            }
            // Groups keep the reply's order. Example: ChapterList elements named Volume 1 with
            // three ChapterInfo and Volume 2 with two give a holder of two groups, holding three
            // and two chapters.
            for (ResponseElement list : lists) {
                ChapterGroup group = new ChapterGroup();
                group.setName(ContentDocParser.text(list, "volumeName"));
                ArrayList<ResponseElement> chapters = list.getChildren("ChapterInfo");
                if (chapters != null) {
                    for (ResponseElement c : chapters) {
                        ChapterItem chapter = new ChapterItem();
                        chapter.setChapterId(ContentDocParser.text(c, "chapterId"));
                        chapter.setChapterName(ContentDocParser.text(c, "chapterName"));
                        // The chapter's type element becomes its status, with 0 passed as the
                        // fallback when parsing fails.
                        chapter.setStatus(StringUtils.parseInt(ContentDocParser.text(c, "type"), 0));
                        group.addChapter(chapter);
                    }
                }
                holder.addGroup(group);
            }
            return holder;
        }
        return null;
    }
}
