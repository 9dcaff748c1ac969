package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.util.DisplayMetrics;

public class PaperUtils {

    /**
     * The store page that shows and takes the comments on the articles of the given ids.
     */
    public static String getCommentUrl(String ids) {
        return "http://wap.bookstore.example/rbc/p/comment.jsp?vt=3&ids=" + ids;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
