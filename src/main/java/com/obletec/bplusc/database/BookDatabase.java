/*
 * Keeps each book's bookmark as one row of the bookmark table, keyed by content_id, in the
 * database shared through DatabaseHelper. One instance per application context serves all callers,
 * and its methods are synchronized on that instance, so two calls through it never overlap. Every
 * write goes through save. save updates the row with the record's content_id and inserts a row
 * only when none matched, and it leaves a stored name, type, author or progress in place when the
 * new value is empty. addBookmarks merges a list, updateBookmarks also drops books missing from
 * the list, and saveSystemBookmark writes one record outside any transaction.
 */
package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obletec.bplusc.database.model.BookItemList;
import com.obletec.bplusc.database.model.BookRecord;

/**
 * The bookmarks table: one row a book, as the server's bookmark list and the readers give it.
 */
public class BookDatabase {
    private static BookDatabase instance;

    private final Context context;

    private BookDatabase(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BookDatabase getInstance(Context context) {
        // A different application context gets a fresh instance; comparing application contexts
        // lets every activity of the same app share one instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new BookDatabase(context);
        }
        return instance;
    }

    /**
     * The handle is fetched from the helper on each call rather than kept, so a database closed
     * through DatabaseHelper.closeInstance is reopened on the next call.
     */
    private SQLiteDatabase db() {
        return DatabaseHelper.getInstance(context).getWritableDatabase();
    }

    /** All bookmarks, the newest first. */
    public synchronized BookItemList getBookmarkList() {
        BookItemList list = new BookItemList();
        // Rows with the same update_time come out with the higher row id first.
        Cursor c = db().query("bookmark", null, null, null, null, null, "update_time DESC, _id DESC");
        try {
            while (c.moveToNext()) {
                BookRecord r = new BookRecord();
                r.contentId = DownloadDao.str(c, "content_id");
                r.contentName = DownloadDao.str(c, "content_name");
                r.contentType = DownloadDao.str(c, "content_type");
                r.author = DownloadDao.str(c, "author");
                r.chapterId = DownloadDao.str(c, "chapter_id");
                r.chapterName = DownloadDao.str(c, "chapter_name");
                r.position = DownloadDao.num(c, "position");
                r.progress = DownloadDao.str(c, "progress");
                r.imageUrl = DownloadDao.str(c, "image_url");
                r.smallImageUrl = DownloadDao.str(c, "small_image_url");
                r.updateTime = c.getLong(c.getColumnIndexOrThrow("update_time"));
                list.add(r);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Adds the bookmarks; a book that has one already gets the new one. */
    public synchronized void addBookmarks(BookItemList bookmarks) {
        SQLiteDatabase db = db();
        // One transaction means the whole list is written or, if a save throws, none of it is.
        db.beginTransaction();
        try {
            for (BookRecord r : bookmarks) {
                save(db, r);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Replaces all bookmarks with these; a book still listed keeps what its new one leaves empty. */
    public synchronized void updateBookmarks(BookItemList bookmarks) {
        SQLiteDatabase db = db();
        String[] ids = new String[bookmarks.size()];
        StringBuilder in = new StringBuilder();
        // Example: ids "a" and "b" give the placeholders "?,?" and the arguments {"a","b"}.
        for (int i = 0; i < ids.length; i++) {
            ids[i] = bookmarks.get(i).contentId;
            in.append(i == 0 ? "?" : ",?");
        }
        db.beginTransaction();
        try {
            // The delete runs before the saves, so books no longer listed are dropped while listed
            // books are updated in place and keep their _id.
            db.delete("bookmark", "content_id NOT IN (" + in + ")", ids);
            for (BookRecord r : bookmarks) {
                save(db, r);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void clearBookmarks() {
        db().delete("bookmark", null, null);
    }

    /** Records where a reader stopped in a book read online. */
    public synchronized void saveSystemBookmark(String contentId, String contentName, int contentType,
            String chapterId, String chapterName, String smallImageUrl, String imageUrl, int position,
            String progress) {
        BookRecord r = new BookRecord();
        r.contentId = contentId;
        r.contentName = contentName;
        r.contentType = String.valueOf(contentType);
        r.chapterId = chapterId;
        r.chapterName = chapterName;
        r.smallImageUrl = smallImageUrl;
        r.imageUrl = imageUrl;
        r.position = position;
        r.progress = progress;
        // author stays null, so save keeps the stored author; updateTime is 0, so save stamps the
        // current time.
        save(db(), r);
    }

    private static void save(SQLiteDatabase db, BookRecord r) {
        // A record read back from the table keeps its time; a new record gets the current time.
        if (r.updateTime == 0) {
            r.updateTime = System.currentTimeMillis();
        }
        ContentValues v = new ContentValues();
        v.put("content_id", r.contentId);
        // A reply's record without a name, type, author or progress keeps the stored one.
        keep(v, "content_name", r.contentName);
        keep(v, "content_type", r.contentType);
        keep(v, "author", r.author);
        v.put("chapter_id", r.chapterId);
        v.put("chapter_name", r.chapterName);
        v.put("position", r.position);
        keep(v, "progress", r.progress);
        v.put("image_url", r.imageUrl);
        v.put("small_image_url", r.smallImageUrl);
        v.put("update_time", r.updateTime);
        // update returns the number of rows changed and changes every row with this content_id; a
        // row is inserted only when none matched, and that new row holds null in any kept column
        // left out of v.
        if (db.update("bookmark", v, "content_id = ?", new String[] { r.contentId }) == 0) {
            db.insert("bookmark", null, v);
        }
    }

    private static void keep(ContentValues v, String column, String value) {
        // TextUtils.isEmpty treats null and "" alike, so either leaves the column out.
        if (!TextUtils.isEmpty(value)) {
            v.put(column, value);
        }
    }
}
