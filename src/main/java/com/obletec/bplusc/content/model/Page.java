package com.obletec.bplusc.content.model;

import java.util.Vector;

/**
 * A page of a packed book: its items (PageItem) in order, the pages before and after it (null at
 * the book's ends), and its text once loaded (its items' contents joined).
 */
public class Page {
    public String id;
    public String prevId;
    public String nextId;
    public Vector items = new Vector();
    public byte[] data;
}
