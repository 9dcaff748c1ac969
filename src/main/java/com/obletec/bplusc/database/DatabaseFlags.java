package com.obletec.bplusc.database;

/**
 * Flags of the local database's state for this run.
 */
public class DatabaseFlags {
    /** Set when the database needs cleaning at start-up. */
    public static boolean dirty = false;
}
