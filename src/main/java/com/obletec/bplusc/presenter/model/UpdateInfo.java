/*
 * Holds what an update check reports about a newer client: its version, where to get it, whether
 * updating is required and a message to show. Only plain getters and setters; nothing is checked
 * or defaulted, so unset strings stay null and mustUpdate stays false.
 */
package com.obletec.bplusc.presenter.model;

/**
 * A newer client as the update check describes it.
 */
public class UpdateInfo {
    private String version;
    private String updateUrl;
    private boolean mustUpdate;
    private String updateMessage;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public boolean isMustUpdate() {
        return mustUpdate;
    }

    public void setMustUpdate(boolean mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }
}
