package com.obletec.bplusc.database.model;

import java.util.ArrayList;

/**
 * A list of bookmarks.
 */
public class BookItemList extends ArrayList<BookRecord> {
    private static final long serialVersionUID = 1L;
}
