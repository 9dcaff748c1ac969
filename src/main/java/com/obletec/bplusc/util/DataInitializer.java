package com.obletec.bplusc.util;

import com.obletec.bplusc.database.DatabaseFlags;

/**
 * Start-up data state: the database starts this run clean.
 */
public class DataInitializer {

    public static void init() {
        DatabaseFlags.dirty = false;
    }
}
