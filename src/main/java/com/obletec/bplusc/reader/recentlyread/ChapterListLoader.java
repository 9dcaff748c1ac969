package com.obletec.bplusc.reader.recentlyread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.presenter.UserNotesPresenter;
import com.obletec.bplusc.presenter.parser.ContentDocParser;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseElement;
import com.obletec.bplusc.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's notes on a content, a page at a time. load asks for a page (start, count); the reply
 * (what=91) goes to the handler, which hands it back to parseNotes.
 */
public class ChapterListLoader {
    private final String contentId;
    private final UserNotesPresenter presenter;
    private int totalCount;

    public ChapterListLoader(Context context, String contentId, Handler handler) {
        this.contentId = contentId;
        presenter = new UserNotesPresenter(context, handler);
    }

    public void load(Bundle params) {
        params.putString("contentId", contentId);
        presenter.sendRequest(params);
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * @return maps with the "noteId" and "noteContent" of each note, or null when there are none
     */
    public ArrayList<Map<String, Object>> parseNotes(ResponseData data) {
        ArrayList<Map<String, Object>> notes = new ArrayList<Map<String, Object>>();
        if (data != null) {
            for (ResponseElement rsp : data.getElements("Response.GetUserNotesRsp")) {
                totalCount = StringUtils.parseInt(ContentDocParser.text(rsp, "totalRecordCount"), 0);
                for (ResponseElement note : data.getElements("Response.GetUserNotesRsp.NoteList.Note")) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("noteId", ContentDocParser.text(note, "noteId"));
                    map.put("noteContent", ContentDocParser.text(note, "noteContent"));
                    notes.add(map);
                }
            }
        }
        return notes.isEmpty() ? null : notes;
    }
}
