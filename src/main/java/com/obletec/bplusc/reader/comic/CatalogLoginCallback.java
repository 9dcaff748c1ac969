/*
 * After a sign-in result, true makes the reader request the catalog subscription; false does
 * nothing here.
 */
package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a sign-in, subscribes to the catalog.
 */
class CatalogLoginCallback implements LoginCallback {
    final ComicReader reader;

    CatalogLoginCallback(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean resend) {
        if (resend) {
            reader.requestSubscribeCatalog();
        }
    }
}
