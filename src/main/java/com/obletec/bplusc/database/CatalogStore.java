package com.obletec.bplusc.database;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids of the catalogs the user's last accepted login listed.
 */
public class CatalogStore {
    private static List<String> catalogs = new ArrayList<String>();

    public static List<String> getCatalogList() {
        return catalogs;
    }

    public static void setCatalogList(List<String> list) {
        catalogs = list;
    }
}
