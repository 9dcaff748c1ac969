/*
 * Builds a BookInfo from the first Response.GetCatalogInfoRsp.CatalogInfo element of a reply.
 * Plain fields come from that element's direct children through ContentDocParser.text. Three
 * nested lists are then walked with children(): chapter groups with their chapters, purchase
 * options, and content sections with their items. The children() helper hides the two-level list
 * and child layout and the null returns of getChildren, so a missing list simply yields no
 * entries.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.BookInfo;
import com.obletec.bplusc.presenter.model.ChapterGroup;
import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.presenter.model.ContentItem;
import com.obletec.bplusc.presenter.model.ContentSection;
import com.obletec.bplusc.presenter.model.ProductInfo;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseElement;
import com.obletec.bplusc.util.StringUtils;

import java.util.ArrayList;

/**
 * Reads the CatalogInfo of a printed book's page (getCatalogInfo): the book, its chapters in
 * volumes, the ways to buy it and the page's content sections.
 */
public class CatalogInfoParser {

    /**
     * @return the book, or null when the reply holds no CatalogInfo
     */
    public static BookInfo parse(ResponseData doc) {
        if (doc == null) {
            return null;
        }
        // Only the first CatalogInfo element is read; any later ones are ignored.
        ArrayList<ResponseElement> infos = doc.getElements("Response.GetCatalogInfoRsp.CatalogInfo");
        if (infos.isEmpty()) {
            return null;
        }
        ResponseElement e = infos.get(0);
        BookInfo book = new BookInfo();
        book.bookName = ContentDocParser.text(e, "contentName");
        book.setAuthorName(ContentDocParser.text(e, "authorName"));
        book.setChargeMode(ContentDocParser.text(e, "chargeMode"));
        // The price text goes through StringUtils.parseInt with 0 as the fallback argument, while
        // purchase options below keep their price as text.
        book.setPrice(StringUtils.parseInt(ContentDocParser.text(e, "price"), 0));
        book.introduction = ContentDocParser.text(e, "introduction");
        for (ResponseElement g : children(e, "ChapterList", "ChapterGroup")) {
            ChapterGroup group = new ChapterGroup();
            group.setName(ContentDocParser.text(g, "groupName"));
            for (ResponseElement c : children(g, null, "ChapterInfo")) {
                ChapterItem chapter = new ChapterItem();
                // Each chapter takes the contentId of the catalog element e, not of its own
                // ChapterInfo, so all chapters carry the book's id.
                chapter.contentId = ContentDocParser.text(e, "contentId");
                chapter.setChapterId(ContentDocParser.text(c, "chapterId"));
                chapter.setChapterName(ContentDocParser.text(c, "chapterName"));
                group.addChapter(chapter);
                // chapterCount totals chapters across all groups: two groups with 3 and 5 chapters
                // give 8.
                book.chapterCount++;
            }
            // A group is added even when it has no ChapterInfo children, so empty volumes still
            // appear.
            book.chapterData.add(group);
        }
        for (ResponseElement p : children(e, "PurchaseList", "ProductInfo")) {
            book.purchaseList.add(new ProductInfo(ContentDocParser.text(p, "productId"),
                    ContentDocParser.text(p, "productName"), ContentDocParser.text(p, "price"),
                    ContentDocParser.text(p, "productDescription")));
        }
        // Each section keeps its items in reply order; a section without ContentItem children is
        // still added with an empty list.
        for (ResponseElement s : children(e, "ContentSectionList", "ContentSection")) {
            ContentSection section = new ContentSection(ContentDocParser.text(s, "name"));
            for (ResponseElement item : children(s, null, "ContentItem")) {
                section.getItems().add(new ContentItem(ContentDocParser.text(item, "content")));
            }
            book.contentSections.add(section);
        }
        return book;
    }

    /** The elements named child, under the list element when one is named. */
    static ArrayList<ResponseElement> children(ResponseElement e, String list, String child) {
        ArrayList<ResponseElement> found = new ArrayList<ResponseElement>();
        ArrayList<ResponseElement> parents = new ArrayList<ResponseElement>();
        // With list null, the child elements are taken straight from e. Otherwise they come from
        // every element named list, so several ChapterList blocks are merged in order.
        if (list == null) {
            parents.add(e);
        } else if (e.getChildren(list) != null) {
            parents.addAll(e.getChildren(list));
        }
        for (ResponseElement parent : parents) {
            // Parents without such children are skipped instead of failing, and the result is
            // empty, never null.
            if (parent.getChildren(child) != null) {
                found.addAll(parent.getChildren(child));
            }
        }
        return found;
    }
}
