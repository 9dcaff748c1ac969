/*
 * AsyncTask that loads one page of a ContentSource. In the background it finds the page by id
 * across the owner's chapters and links it to neighbouring chapters; it then reads each item's
 * bytes, decrypts and unpacks them as flagged, and joins them into page.data. On the UI thread
 * finishLoad reports the page and resultCode through ContentSource.notifyLoaded and removes the
 * task from owner.tasks. The parameters are the page id and an Integer index; resultCode 0 marks
 * success.
 */
package com.obletec.bplusc.content;

import android.os.AsyncTask;

import com.obletec.bplusc.content.callback.ErrorCallback;
import com.obletec.bplusc.content.model.Content;
import com.obletec.bplusc.content.model.Page;
import com.obletec.bplusc.content.model.PageItem;
import com.obletec.bplusc.drm.AppState;
import com.obletec.bplusc.service.CipherHelper;
import com.obletec.bplusc.drm.TicketService;

import java.util.Iterator;

/**
 * Background task for loading a single page's content, handling encryption and unpacking.
 */
class PageLoadTask extends AsyncTask {

    /**
     * Source that supplies chapters, bytes, decryption, the error callback and the task list this
     * task removes itself from.
     */
    final ContentSource owner;
    String contentId;
    int index;
    private ErrorCallback listener;
    private int resultCode;
    private Page page;
    private Chapter chapter;

    PageLoadTask(ContentSource source) {
        owner = source;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchPage(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        finishLoad((Long) result);
    }

    /** Find a page by ID, resolving prev/next links across chapters. */
    private Page findPage(String pageId) {
        // Loads each chapter in order until the page turns up, and records its chapter both here
        // and as owner.currentChapter; returns null when no chapter contains it.
        Iterator<Chapter> chapterIt = owner.chapters.iterator();
        while (chapterIt.hasNext()) {
            Chapter ch = chapterIt.next();
            ch.load();
            Iterator<Page> pageIt = ch.pages.iterator();
            while (pageIt.hasNext()) {
                Page p = pageIt.next();
                if (p.id.equals(pageId)) {
                    chapter = ch;
                    owner.currentChapter = ch;

                    // Wire cross-chapter prev/next links
                    int chapterIdx = owner.chapters.indexOf(ch);
                    int pageIdx = ch.pages.indexOf(p);
                    // Example: the first page of chapter 2 with no prevId gets the id of the last
                    // page of chapter 1, and that page's nextId points back to it.
                    if (p.prevId == null && pageIdx == 0 && chapterIdx > 0) {
                        Chapter prevCh = (Chapter) owner.chapters.get(chapterIdx - 1);
                        int prevPageCount = prevCh.pages.size();
                        if (prevPageCount > 0) {
                            Page lastPage = (Page) prevCh.pages.get(prevPageCount - 1);
                            lastPage.nextId = p.id;
                            p.prevId = lastPage.id;
                        }
                    }
                    if (p.nextId == null
                            && pageIdx == ch.pages.size() - 1 && chapterIdx < owner.chapters.size() - 1) {
                        Chapter nextCh = (Chapter) owner.chapters.get(chapterIdx + 1);
                        // The next chapter is loaded here because the scan stops before reaching
                        // it.
                        nextCh.load();
                        if (nextCh.pages.size() > 0) {
                            Page firstPage = (Page) nextCh.pages.get(0);
                            firstPage.prevId = p.id;
                            p.nextId = firstPage.id;
                        }
                    }
                    return p;
                }
            }
        }
        return null;
    }

    /** Load page content: read, decrypt, and unpack each content item. */
    private void loadContent() {
        // An error already held by the owner is passed on without reading anything.
        if (owner.errorCode != 0) {
            resultCode = owner.errorCode;
            return;
        }
        // Sets code 9; fetchPage itself calls loadContent only when a page was found.
        if (page == null) {
            resultCode = 9;
            return;
        }

        StringBuilder contentBuilder = new StringBuilder();
        // The first key fetched is reused for every later encrypted item on the page, whatever its
        // keyId.
        String fetchedKey = null;

        for (int i = 0; i < page.items.size(); i++) {
            Content content;
            try {
                // An exception or a null result from readContent ends the load with code 102.
                content = ContentSource.readContent(owner, chapter,
                        ((PageItem) page.items.elementAt(i)).contentIndex);
            } catch (Exception e) {
                e.printStackTrace();
                resultCode = 102;
                return;
            }

            if (content == null) {
                resultCode = 102;
                return;
            }

            byte[] data = new byte[content.length];
            ContentSource.readBytes(owner, data, content.fileOffset);

            if (content.encrypted == 1) {
                if (fetchedKey == null) {
                    fetchedKey = AppState.getInstance(owner.context)
                            .fetchKey(content.keyId, listener);
                }
                // No key ends the load with code 2, and page.data keeps its earlier value.
                if (fetchedKey == null) {
                    resultCode = 2;
                    return;
                }
                data = ContentSource.decrypt(owner, data, fetchedKey);
                // A failed decryption gives code 8 and deletes the stored ticket for that keyId.
                if (data == null) {
                    resultCode = 8;
                    TicketService.getInstance(owner.context).deleteTicket(content.keyId);
                    return;
                }
            }

            if (1 == content.compression) {
                data = CipherHelper.getInstance().unpack(data);
            }

            // Decoded and later re-encoded with the platform default charset.
            contentBuilder.append(new String(data));
        }

        page.data = contentBuilder.toString().getBytes();
        resultCode = 0;
    }

    /**
     * The listener is created before loadContent so that key-fetch errors reach the owner's
     * callback through PageLoadListener. A missing page is reported here with 102, and finishLoad
     * still calls notifyLoaded with a null page.
     */
    protected Long fetchPage(Object... params) {
        contentId = (String) params[0];
        index = (Integer) params[1];
        page = findPage(contentId);
        listener = new PageLoadListener(this);

        if (page != null) {
            loadContent();
        } else {
            resultCode = 102;
            owner.callback.notifyError(resultCode, index, contentId);
        }
        // The returned value is not used beyond the superclass call in finishLoad; results travel
        // in the fields.
        return 0L;
    }

    protected void finishLoad(Long result) {
        super.onPostExecute(result);
        ContentSource.notifyLoaded(owner, page, resultCode, index, contentId);
        // Removed only after the owner has been notified.
        owner.tasks.remove(this);
    }
}
