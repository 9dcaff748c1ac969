/*
 * Holds one store recommendation as strings, filled field by field through its setters; of these
 * fields only the title, the description and the link have getters, and the last two are read
 * under other names.
 */
package com.obletec.bplusc.bookshelf;

/**
 * One recommendation from the store: its title, text and the page it links to.
 */
public class RecommendItem {
    private String title;
    private String description;
    private String recommendType;
    private String contentType;
    private String contentId;
    private String priority;
    private String terminalNodeId;
    private String uesUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The recommendation's text.
     */
    public String getMessage() {
        // The text is the value set by setDescription.
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRecommendType(String recommendType) {
        this.recommendType = recommendType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setTerminalNodeId(String terminalNodeId) {
        this.terminalNodeId = terminalNodeId;
    }

    /**
     * The page the recommendation opens.
     */
    public String getLink() {
        // The link is the value set by setUesUrl.
        return uesUrl;
    }

    public void setUesUrl(String uesUrl) {
        this.uesUrl = uesUrl;
    }
}
