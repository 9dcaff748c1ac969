package com.obletec.bplusc.settings;

/**
 * Helper of the settings page for its cached web pages; the page clears them with
 * clearWebViewCache.
 */
class CacheCleaner {
    final SettingCustomer settings;

    CacheCleaner(SettingCustomer settings) {
        this.settings = settings;
    }
}
