package com.obletec.bplusc.bookshelf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.model.BookRecord;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadEntry;
import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The shelf's books in the local database: the downloads (table download, recordId = their row
 * id) and the reading records (table bookmark: where a reader stopped, saved by the readers and
 * synced from the server). A reading record has no download row, so its recordId is
 * LocalBookShelf.currentSelection.
 */
public class OfflineBookManager {
    private static OfflineBookManager instance;

    private final Context context;
    private DownloadDao downloads;

    private OfflineBookManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized OfflineBookManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new OfflineBookManager(context);
        }
        return instance;
    }

    /**
     * Opens the database, creating its tables on the first start.
     */
    public void initialize() {
        open();
    }

    public void open() {
        downloads = new DownloadDao(context);
    }

    public void close() {
        downloads = null;
    }

    private DownloadDao dao() {
        if (downloads == null) {
            open();
        }
        return downloads;
    }

    /**
     * The reading records of the books that are not downloaded, the latest read first.
     */
    public List<DownloadData> loadAll() {
        Set<String> downloaded = new HashSet<String>();
        for (DownloadData d : dao().query(null, null, null, false)) {
            downloaded.add(d.contentId);
        }
        List<DownloadData> list = new ArrayList<DownloadData>();
        for (DownloadData d : getBooks()) {
            if (!downloaded.contains(d.contentId)) {
                list.add(d);
            }
        }
        return list;
    }

    /**
     * The downloads, ordered by the shelf's group: 1 by name, 2 by type, else the newest first.
     */
    public List<DownloadData> queryRecords(int group) {
        String order = group == 1 ? "content_name" : group == 2 ? "content_type" : "download_time";
        List<DownloadData> list = dao().query(null, null, order, group != 1 && group != 2);
        for (DownloadData d : list) {
            d.recordId = d.id;
        }
        return list;
    }

    /**
     * The shelf's books whose name, title or author holds the keyword, ignoring case.
     */
    public List<DownloadData> searchBooks(String keyword) {
        String key = keyword == null ? "" : keyword.toLowerCase();
        List<DownloadData> all = queryRecords(AppConfig.getShelfGroup());
        all.addAll(loadAll());
        List<DownloadData> result = new ArrayList<DownloadData>();
        for (DownloadData d : all) {
            if (matches(d.contentName, key) || matches(d.title, key) || matches(d.author, key)) {
                result.add(d);
            }
        }
        return result;
    }

    private static boolean matches(String text, String key) {
        return text != null && text.toLowerCase().contains(key);
    }

    /**
     * Every reading record, the latest read first.
     */
    public List<DownloadData> getBooks() {
        List<DownloadData> list = new ArrayList<DownloadData>();
        for (BookRecord r : BookDatabase.getInstance(context).getBookmarkList()) {
            DownloadData d = new DownloadData();
            d.recordId = LocalBookShelf.currentSelection;
            d.contentId = r.contentId;
            d.contentName = r.contentName;
            d.title = r.contentName;
            d.author = r.author;
            d.contentType = r.contentType;
            d.chapterId = r.chapterId;
            d.chapterName = r.chapterName;
            d.position = r.position;
            d.progress = r.progress;
            d.imageUrl = StringUtils.isEmpty(r.imageUrl) ? r.smallImageUrl : r.imageUrl;
            list.add(d);
        }
        return list;
    }

    /**
     * Removes the reading record of a book that has no download.
     */
    public void deleteLocalBook(String contentId) {
        db().delete("bookmark", "content_id = ?", new String[] { contentId });
        notifyChanged();
    }

    /**
     * Removes a download's row and parts, and with deleteFiles its files too.
     */
    public void removeDownload(DownloadData data, boolean deleteFiles) {
        dao().deleteDownloadData(data.bookId, data.catalogId, data.id);
        if (deleteFiles) {
            FileUtils.deleteFile(data.filePath);
            for (DownloadEntry entry : data.fascicles) {
                FileUtils.deleteFile(entry.filePath);
            }
        }
        notifyChanged();
    }

    /**
     * Keeps where a reader stopped in a book: its chapter, position and progress text. A new
     * record takes the book's name, author and cover from its download, if there is one.
     */
    public void saveRecord(int contentType, String contentId, String chapterId, int position,
            String progress) {
        ContentValues v = new ContentValues();
        v.put("content_type", String.valueOf(contentType));
        v.put("chapter_id", chapterId);
        v.put("position", position);
        v.put("progress", progress);
        v.put("update_time", System.currentTimeMillis());
        if (db().update("bookmark", v, "content_id = ?", new String[] { contentId }) == 0) {
            DownloadData download = dao().queryData(contentId);
            if (download != null) {
                v.put("content_name", download.contentName);
                v.put("author", download.author);
                v.put("image_url", download.imageUrl);
            }
            v.put("content_id", contentId);
            db().insert("bookmark", null, v);
        }
    }

    public void saveBookmark(int contentType, String contentId, String chapterId, int position,
            String progress) {
        saveRecord(contentType, contentId, chapterId, position, progress);
    }

    private SQLiteDatabase db() {
        return DatabaseHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Tells the shelf that its books changed, as the download service does (db_type 1).
     */
    private void notifyChanged() {
        Intent intent = new Intent("CLIENT_DOWNLOAD_BROADCAST_listenlistencpxy");
        intent.putExtra("db_type", 1);
        context.sendBroadcast(intent);
    }
}
