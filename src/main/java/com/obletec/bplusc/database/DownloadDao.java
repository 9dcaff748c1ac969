/*
 * Reads and writes downloads and their parts through the writable database taken from
 * DatabaseHelper when the object is built. A download is always read whole: each download row
 * becomes a DownloadData, and a second query fills its fascicles with the download_entry rows
 * whose download_id equals its _id, in insert order. Each write puts every stored column at once
 * through one of the two values methods. Neither includes _id, so an insert gets a new id and an
 * update keeps the existing one. Updates find rows only by the _id that an insert assigned or a
 * query read back, and none of the writes that touch several rows use a transaction.
 */
package com.obletec.bplusc.database;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadEntry;

/**
 * The table download (one row a download, with content_type and download_time) and its parts in
 * download_entry.
 */
public class DownloadDao {
    private final SQLiteDatabase db;

    public DownloadDao(Context context) {
        db = DatabaseHelper.getInstance(context).getWritableDatabase();
    }

    /** Closes the database; the next DownloadDao opens it again. */
    public static void close() {
        DatabaseHelper.closeInstance();
    }

    /** The downloads that match selection, ordered by orderBy, newest first when descending. */
    public List<DownloadData> query(String selection, String[] selectionArgs, String orderBy, boolean descending) {
        // Example: orderBy "download_time" with descending set gives "download_time DESC". A null
        // orderBy leaves the database's order and ignores descending.
        if (orderBy != null && descending) {
            orderBy = orderBy + " DESC";
        }
        List<DownloadData> list = new ArrayList<DownloadData>();
        // Passing null columns fetches every column, which read needs.
        Cursor c = db.query("download", null, selection, selectionArgs, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                // read queries download_entry once for each row, so a list of n downloads costs
                // n+1 queries.
                list.add(read(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public List<DownloadData> queryList(String selection, String[] selectionArgs, String orderBy) {
        return query(selection, selectionArgs, orderBy, false);
    }

    private DownloadData first(String selection, String... args) {
        // Rows are ordered by _id, so when several match, the oldest row is returned.
        List<DownloadData> list = query(selection, args, "_id", false);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The download of a content, or null. */
    public DownloadData queryData(String contentId) {
        return first("content_id = ?", contentId);
    }

    /** The download of a content's chapter, or null. */
    public DownloadData query(String contentId, String chapterId) {
        // In SQL, "= NULL" matches no row, so a null chapterId uses its own IS NULL clause.
        return chapterId == null ? first("content_id = ? AND chapter_id IS NULL", contentId)
                : first("content_id = ? AND chapter_id = ?", contentId, chapterId);
    }

    public DownloadData findByBookId(String bookId) {
        return first("book_id = ?", bookId);
    }

    public int delete(String whereClause, String[] whereArgs) {
        return db.delete("download", whereClause, whereArgs);
    }

    /** Deletes the download with row id (and its parts). */
    public void deleteDownloadData(String bookId, String catalogId, int id) {
        // The parts are deleted first, so stopping between the two deletes never leaves parts
        // whose download row is gone. Only the row id picks the rows to delete.
        db.delete("download_entry", "download_id = ?", new String[] { String.valueOf(id) });
        db.delete("download", "_id = ?", new String[] { String.valueOf(id) });
    }

    /** Inserts the download and its parts; returns the new row id. */
    public long insertAndGetId(DownloadData data) {
        // The time is set before values is built, so the row stores the time of this insert.
        data.downloadTime = System.currentTimeMillis();
        long id = db.insert("download", null, values(data));
        // Example: a new rowid of 7 makes id 7, sets the three keys to "7" and gives every part a
        // download_id of 7.
        data.id = (int) id;
        data.identifier = data.taskKey = data.groupKey = String.valueOf(id);
        // Each part is inserted after the download, one at a time, and gets its own id from
        // insertEntry.
        for (DownloadEntry entry : data.fascicles) {
            entry.downloadId = data.id;
            insertEntry(entry);
        }
        return id;
    }

    public void insertDownloadData(DownloadData data) {
        insertAndGetId(data);
    }

    public void insertEntry(DownloadEntry entry) {
        // Keeping the new rowid lets updateFascicles find this part later.
        entry.id = (int) db.insert("download_entry", null, values(entry));
    }

    public void updateDownloadData(DownloadData data) {
        // Every stored column is overwritten from data, nulls included, on the row with data.id.
        db.update("download", values(data), "_id = ?", new String[] { String.valueOf(data.id) });
    }

    /** Writes the download back with its parts, each under the download's row id. */
    public void updateFascicles(DownloadData data) {
        updateDownloadData(data);
        // A part whose id matches no row, such as one never inserted with id 0, changes nothing
        // here; new parts are added through insertEntry.
        for (DownloadEntry entry : data.fascicles) {
            entry.downloadId = data.id;
            db.update("download_entry", values(entry), "_id = ?", new String[] { String.valueOf(entry.id) });
        }
    }

    /** Puts a part of a download back to not downloaded. */
    public void resetEntry(String contentId, String fascicleId, int downloadId) {
        ContentValues v = new ContentValues();
        v.put("status", 0);
        v.put("downloaded_size", 0);
        v.putNull("file_path");
        // Every part of that download with this fascicle_id is reset.
        db.update("download_entry", v, "download_id = ? AND fascicle_id = ?",
                new String[] { String.valueOf(downloadId), fascicleId });
    }

    private List<DownloadEntry> entries(int downloadId) {
        List<DownloadEntry> list = new ArrayList<DownloadEntry>();
        // Ordering by _id returns the parts in the order they were inserted.
        Cursor c = db.query("download_entry", null, "download_id = ?", new String[] { String.valueOf(downloadId) },
                null, null, "_id");
        try {
            while (c.moveToNext()) {
                DownloadEntry e = new DownloadEntry();
                e.id = c.getInt(c.getColumnIndexOrThrow("_id"));
                e.downloadId = downloadId;
                e.bookId = str(c, "book_id");
                e.chapterId = str(c, "chapter_id");
                e.fascicleId = str(c, "fascicle_id");
                e.itemId = str(c, "item_id");
                e.url = str(c, "url");
                e.filePath = str(c, "file_path");
                e.status = num(c, "status");
                e.size = num(c, "size");
                e.fileSize = str(c, "file_size");
                e.downloadedSize = num(c, "downloaded_size");
                list.add(e);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private DownloadData read(Cursor c) {
        DownloadData d = new DownloadData();
        d.id = num(c, "_id");
        // The three keys are the row id as text, as in insertAndGetId, so a download reads back
        // with the keys it was inserted with.
        d.identifier = d.taskKey = d.groupKey = String.valueOf(d.id);
        d.bookId = str(c, "book_id");
        d.catalogId = str(c, "catalog_id");
        d.catalogName = str(c, "catalog_name");
        d.contentId = str(c, "content_id");
        d.chapterId = str(c, "chapter_id");
        d.chapterName = str(c, "chapter_name");
        d.firstItemId = str(c, "first_item_id");
        d.contentType = str(c, "content_type");
        d.contentName = str(c, "content_name");
        d.name = str(c, "name");
        d.title = str(c, "title");
        d.author = str(c, "author");
        d.category = str(c, "category");
        d.description = str(c, "description");
        d.url = str(c, "url");
        d.filePath = str(c, "file_path");
        d.imageUrl = str(c, "image_url");
        d.progress = str(c, "progress");
        d.position = num(c, "position");
        d.bookType = str(c, "book_type");
        d.resourceType = str(c, "resource_type");
        d.chargeMode = str(c, "charge_mode");
        d.fileFormat = str(c, "file_format");
        d.blockId = num(c, "block_id");
        d.chapterCount = num(c, "chapter_count");
        d.state = num(c, "state");
        d.totalSize = num(c, "total_size");
        d.totalBytes = str(c, "total_bytes");
        d.downloadedSize = num(c, "downloaded_size");
        // These columns are read as long because they hold millisecond times.
        d.finishTime = c.getLong(c.getColumnIndexOrThrow("finish_time"));
        d.downloadTime = c.getLong(c.getColumnIndexOrThrow("download_time"));
        // In a new DownloadData, fascicles, entries and fascicleList are the same list, so all
        // three see these parts.
        d.fascicles.addAll(entries(d.id));
        return d;
    }

    /**
     * path, logo, recordId, speed and the selection flags are not stored, so they read back with
     * their field defaults.
     */
    private static ContentValues values(DownloadData d) {
        ContentValues v = new ContentValues();
        v.put("book_id", d.bookId);
        v.put("catalog_id", d.catalogId);
        v.put("catalog_name", d.catalogName);
        v.put("content_id", d.contentId);
        v.put("chapter_id", d.chapterId);
        v.put("chapter_name", d.chapterName);
        v.put("first_item_id", d.firstItemId);
        v.put("content_type", d.contentType);
        v.put("content_name", d.contentName);
        v.put("name", d.name);
        v.put("title", d.title);
        v.put("author", d.author);
        v.put("category", d.category);
        v.put("description", d.description);
        v.put("url", d.url);
        v.put("file_path", d.filePath);
        v.put("image_url", d.imageUrl);
        v.put("progress", d.progress);
        v.put("position", d.position);
        v.put("book_type", d.bookType);
        v.put("resource_type", d.resourceType);
        v.put("charge_mode", d.chargeMode);
        v.put("file_format", d.fileFormat);
        v.put("block_id", d.blockId);
        v.put("chapter_count", d.chapterCount);
        v.put("state", d.state);
        v.put("total_size", d.totalSize);
        v.put("total_bytes", d.totalBytes);
        v.put("downloaded_size", d.downloadedSize);
        v.put("finish_time", d.finishTime);
        v.put("download_time", d.downloadTime);
        return v;
    }

    private static ContentValues values(DownloadEntry e) {
        ContentValues v = new ContentValues();
        v.put("download_id", e.downloadId);
        v.put("book_id", e.bookId);
        v.put("chapter_id", e.chapterId);
        v.put("fascicle_id", e.fascicleId);
        v.put("item_id", e.itemId);
        v.put("url", e.url);
        v.put("file_path", e.filePath);
        v.put("status", e.status);
        v.put("size", e.size);
        v.put("file_size", e.fileSize);
        v.put("downloaded_size", e.downloadedSize);
        return v;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for a missing column. A NULL value
     * reads back as null here and as 0 in num. Both methods are package-private so BookDatabase
     * reads its rows the same way.
     */
    static String str(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    static int num(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }
}
