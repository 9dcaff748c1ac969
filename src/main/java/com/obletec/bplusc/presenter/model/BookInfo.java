package com.obletec.bplusc.presenter.model;

import java.util.ArrayList;

/**
 * What is known of a book beyond its chapters: its author, how it is charged and its price; for a
 * printed book's page also its name, introduction, chapters in volumes, the ways to buy it and the
 * page's content sections.
 */
public class BookInfo {
    String authorName;
    String chargeMode;
    int price;
    public String bookName;
    public String introduction;
    public int chapterCount;
    public final ArrayList<ChapterGroup> chapterData = new ArrayList<ChapterGroup>();
    public final ArrayList<ProductInfo> purchaseList = new ArrayList<ProductInfo>();
    public final ArrayList<ContentSection> contentSections = new ArrayList<ContentSection>();

    public void setAuthorName(String authorName) { this.authorName = authorName; }
    public void setChargeMode(String chargeMode) { this.chargeMode = chargeMode; }
    public void setPrice(int price) { this.price = price; }
    public String getAuthorName() { return authorName; }
    public int getPrice() { return price; }
    public String getBookName() { return bookName; }
    public String getIntroduction() { return introduction; }
    public int getChapterCount() { return chapterCount; }
    public ArrayList<ChapterGroup> getChapterData() { return chapterData; }
    public ArrayList<ProductInfo> getPurchaseList() { return purchaseList; }
    public ArrayList<ContentSection> getContentSections() { return contentSections; }
}
