package com.obletec.bplusc.content;

import android.content.Context;

import com.obletec.bplusc.bookdata.record.ChapterRecord;
import com.obletec.bplusc.content.callback.PageLoadCallback;
import com.obletec.bplusc.content.model.Content;
import com.obletec.bplusc.content.model.Page;
import com.obletec.bplusc.drm.ByteEncoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The content of a book read offline, as the chapter list and the reader's images take it; the
 * screen that opens such a book hands one in (ChapterListView.setChapterListCallback,
 * PageDataProvider.setSource). Its pages load in the background (loadPage, PageLoadTask), their
 * encrypted contents decrypted with the content's DRM key.
 */
public abstract class ContentSource {

    /** The book's chapters (Chapter) in reading order. */
    final Vector chapters = new Vector();

    /** The chapter of the page found last. */
    Chapter currentChapter;

    /** An error found on opening the source (102: its file unreadable), which page loads report. */
    int errorCode;

    final Context context;

    final PageLoadCallback callback;

    /** The page loads under way (PageLoadTask). */
    final Vector tasks = new Vector();

    protected ContentSource(Context context, PageLoadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Element 0 is the list of chapter records from start, at most count of them; element 1 the
     * Integer count of all chapters.
     */
    public Vector getChapters(int start, int count) {
        List<ChapterRecord> list = new ArrayList<ChapterRecord>();
        for (int i = Math.max(start, 0); i < chapters.size() && list.size() < count; i++) {
            Chapter chapter = (Chapter) chapters.get(i);
            ChapterRecord record = new ChapterRecord();
            record.chapterId = chapter.id;
            record.chapterName = chapter.name;
            record.volumeId = chapter.volumeId;
            record.volumeName = chapter.volumeName;
            list.add(record);
        }
        Vector result = new Vector();
        result.add(list);
        result.add(Integer.valueOf(chapters.size()));
        return result;
    }

    /**
     * The bytes stored under key (an image's path in the book), or null.
     */
    public abstract byte[] getData(String key);

    public abstract void close();

    /** Reads the chapter's pages and contents into it. */
    protected abstract void loadChapter(Chapter chapter);

    /** Reads data.length bytes from offset of the source's file. */
    protected abstract void read(byte[] data, long offset) throws IOException;

    public int getChapterCount() {
        return chapters.size();
    }

    public Chapter getChapter(int index) {
        return (Chapter) chapters.get(index);
    }

    /**
     * Loads the page pageId in the background; the callback is told the outcome, with index.
     */
    public void loadPage(String pageId, int index) {
        PageLoadTask task = new PageLoadTask(this);
        tasks.add(task);
        task.execute(pageId, Integer.valueOf(index));
    }

    /** Stops the page loads under way. */
    protected void cancelTasks() {
        for (Object task : tasks.toArray()) {
            ((PageLoadTask) task).cancel(false);
        }
        tasks.clear();
    }

    static Content readContent(ContentSource source, Chapter chapter, int contentIndex) {
        chapter.load();
        if (contentIndex < 0 || contentIndex >= chapter.contents.size()) {
            return null;
        }
        return (Content) chapter.contents.get(contentIndex);
    }

    static void readBytes(ContentSource source, byte[] data, long offset) {
        try {
            source.read(data, offset);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * data decrypted (AES/ECB/PKCS5Padding) with key, the Base64 text of a 16-byte AES key; null
     * when the key or data does not fit.
     */
    static byte[] decrypt(ContentSource source, byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ByteEncoder.decode(key.trim()), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    static void notifyLoaded(ContentSource source, Page page, int resultCode, int index,
            String pageId) {
        if (source.callback != null) {
            source.callback.notifyLoaded(page, resultCode, index, pageId);
        }
    }
}
