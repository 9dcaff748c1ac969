package com.obletec.bplusc.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The search kinds of the store's search block and the default keyword kept for each: a search
 * type names its kind (book name "1", author "2", category "3", tag "5", publisher "99"), and a
 * kind's keyword, empty until one is kept, is what a search of that kind starts from.
 */
public class KeywordStore {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("keyword_store",
                Context.MODE_PRIVATE);
    }

    private static String get(String key, String def) {
        return prefs == null ? def : prefs.getString(key, def);
    }

    public static String getBookType() { return get("book_type", "1"); }
    public static String getAuthorType() { return get("author_type", "2"); }
    public static String getCategoryType() { return get("category_type", "3"); }
    public static String getTagType() { return get("tag_type", "5"); }
    public static String getPublisherType() { return get("publisher_type", "99"); }
    public static String getBookName() { return get("book_name", ""); }
    public static String getAuthorName() { return get("author_name", ""); }
    public static String getCategory() { return get("category", ""); }
    public static String getDefault() { return get("default", ""); }
    public static String getTag() { return get("tag", ""); }
    public static String getPublisher() { return get("publisher", ""); }
    public static String getIsbn() { return get("isbn", ""); }
}
