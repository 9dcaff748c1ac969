package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * One stored catalog row, as BottomNavigationView reads it: id, name, whether it has child
 * catalogs (1) and its page URL.
 */
class CatalogItem {
    final BottomNavigationView owner;
    String id;
    String name;
    int hasChild;
    String url;

    CatalogItem(BottomNavigationView owner) {
        this.owner = owner;
    }
}
