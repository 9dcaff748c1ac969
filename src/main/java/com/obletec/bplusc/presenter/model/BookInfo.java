package com.obletec.bplusc.presenter.model;

/**
 * What is known of a book beyond its chapters: its author, how it is charged and its price.
 */
public class BookInfo {
    String authorName;
    String chargeMode;
    int price;

    public void setAuthorName(String authorName) { this.authorName = authorName; }
    public void setChargeMode(String chargeMode) { this.chargeMode = chargeMode; }
    public void setPrice(int price) { this.price = price; }
}
