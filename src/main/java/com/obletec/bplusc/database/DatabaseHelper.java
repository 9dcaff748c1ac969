/*
 * Opens reader.db at schema version 1 through SQLiteOpenHelper and keeps one helper per
 * application context, which BookDatabase and DownloadDao both use. onCreate builds the four
 * tables the first time the file is created; onUpgrade does nothing. closeInstance closes the
 * connection and drops the helper, so the next getInstance opens a new one. The catalog table is
 * rebuilt whole by saveCatalogs, and queryCatalogs reads one level of its tree by parent_id.
 */
package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * The app's local database: downloads with their parts, the bookmarks from the server and the
 * store's catalogs from the sign-in reply.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "reader.db";
    private static final int DB_VERSION = 1;

    private static DatabaseHelper instance;

    private final Context appContext;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        appContext = context;
    }

    /** The database of the application that context belongs to. */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // The comparison uses the application context because that is the context the helper
        // stores, so any context of the same app finds the existing helper.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Package-private and reached through DownloadDao.close. Handles already taken from this
     * helper are closed with it.
     */
    static synchronized void closeInstance() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE download (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id TEXT, catalog_id TEXT,"
                + " catalog_name TEXT, content_id TEXT, chapter_id TEXT, chapter_name TEXT, first_item_id TEXT,"
                + " content_type TEXT, content_name TEXT, name TEXT, title TEXT, author TEXT, category TEXT,"
                + " description TEXT, url TEXT, file_path TEXT, image_url TEXT, progress TEXT, position INTEGER,"
                + " book_type TEXT, resource_type TEXT, charge_mode TEXT, file_format TEXT, block_id INTEGER,"
                + " chapter_count INTEGER, state INTEGER, total_size INTEGER, total_bytes TEXT,"
                + " downloaded_size INTEGER, finish_time INTEGER, download_time INTEGER)");
        // A part points to its download through download_id, which holds the download's _id. No
        // foreign key is declared, so DownloadDao deletes the parts itself.
        db.execSQL("CREATE TABLE download_entry (_id INTEGER PRIMARY KEY AUTOINCREMENT, download_id INTEGER,"
                + " book_id TEXT, chapter_id TEXT, fascicle_id TEXT, item_id TEXT, url TEXT, file_path TEXT,"
                + " status INTEGER, size INTEGER, file_size TEXT, downloaded_size INTEGER)");
        db.execSQL("CREATE TABLE bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, content_id TEXT,"
                + " content_name TEXT, content_type TEXT, author TEXT, chapter_id TEXT, chapter_name TEXT,"
                + " position INTEGER, progress TEXT, image_url TEXT, small_image_url TEXT, update_time INTEGER)");
        // The catalog table has no primary key, so the same id can appear in more than one row.
        db.execSQL("CREATE TABLE catalog (id TEXT, parent_id TEXT, name TEXT, has_child INTEGER, url TEXT)");
    }

    /** The stored child catalogs of parentId: columns id, name, has_child, url. */
    public Cursor queryCatalogs(String parentId) {
        // The caller owns the returned cursor and must close it.
        return getReadableDatabase().query("catalog", new String[] { "id", "name", "has_child", "url" },
                "parent_id = ?", new String[] { parentId }, null, null, null);
    }

    /**
     * Replaces the stored catalogs with rows of { id, parent id, name, has child ("1" or "0"), url }.
     */
    public void saveCatalogs(List<String[]> rows) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The delete and the inserts share one transaction, so a failure partway through
            // leaves the old catalogs in place.
            db.delete("catalog", null, null);
            for (String[] row : rows) {
                ContentValues values = new ContentValues();
                values.put("id", row[0]);
                values.put("parent_id", row[1]);
                values.put("name", row[2]);
                // Any value other than "1", null included, is stored as 0. Each row needs at least
                // five elements, with the url in row[4].
                values.put("has_child", "1".equals(row[3]) ? 1 : 0);
                values.put("url", row[4]);
                db.insert("catalog", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
