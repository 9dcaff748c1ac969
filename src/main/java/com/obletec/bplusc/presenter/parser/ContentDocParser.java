/*
 * Reads a product offer from a reply, given either as a parsed ResponseData or as a file path that
 * XmlDocParser parses first. It also provides text(), the helper the other parsers use to read a
 * child's value. parse searches the child replies of the first Response element and builds a
 * ProductInfo from the first ProductInfo it finds, filling text fields, whole-number states and
 * types, and any ChapterEntry list. It returns null when no reply holds one.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.ProductInfo;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseElement;
import com.obletec.bplusc.util.StringUtils;

import java.util.ArrayList;

/**
 * Reads the ProductInfo of a "not bought" reply (2016) from a cached reply file.
 */
public class ContentDocParser {

    /**
     * @return the offer, or null when the file holds none
     */
    public static ProductInfo parse(String path) {
        // The file is parsed by XmlDocParser and then handled like any other reply; if that yields
        // null, the null check below returns null.
        return parse(XmlDocParser.parse(path));
    }

    /**
     * @return the offer, or null when the reply holds none
     */
    public static ProductInfo parse(ResponseData doc) {
        if (doc == null || doc.getElements("Response").isEmpty()) {
            return null;
        }
        // Only the first Response element is searched, and within a reply only its first
        // ProductInfo is used.
        for (ResponseElement rsp : doc.getElements("Response").get(0).getChildren()) {
            ArrayList<ResponseElement> info = rsp.getChildren("ProductInfo");
            if (info != null) {
                ResponseElement p = info.get(0);
                ProductInfo product = new ProductInfo(text(p, "productId"), text(p, "productName"),
                        text(p, "price"), text(p, "productDescription"));
                product.productDetail = text(p, "productDetail");
                product.productButtonText = text(p, "productButtonText");
                // Bind states, order state and pay types are parsed with StringUtils.parseInt
                // using 0 as the fallback argument; every other field, price included, stays as
                // text.
                product.productBindState = StringUtils.parseInt(text(p, "productBindState"), 0);
                product.chargeMode = text(p, "chargeMode");
                product.catalogId = text(p, "catalogId");
                product.catalogProductId = text(p, "catalogProductId");
                product.catalogDescription = text(p, "catalogDescription");
                product.catalogButtonText = text(p, "catalogButtonText");
                product.catalogOrderState = StringUtils.parseInt(text(p, "catalogOrderState"), 0);
                product.catalogBindState = StringUtils.parseInt(text(p, "catalogBindState"), 0);
                product.prepayType = text(p, "prepayType");
                product.prepayButtonText = text(p, "prepayButtonText");
                product.chapterInfo = text(p, "chapterInfo");
                product.fascicleProductId = text(p, "fascicleProductId");
                product.fascicleId = text(p, "fascicleId");
                product.fascicleDescription = text(p, "fascicleDescription");
                product.fascicleButtonText = text(p, "fascicleButtonText");
                product.batchDescription = text(p, "batchDescription");
                product.batchPayType = StringUtils.parseInt(text(p, "batchPayType"), 0);
                product.batchBindState = StringUtils.parseInt(text(p, "batchBindState"), 0);
                product.payType = StringUtils.parseInt(text(p, "payType"), 0);
                // chapterEntries is set only when ChapterEntry children exist; otherwise it keeps
                // whatever value the ProductInfo constructor gives it.
                ArrayList<ResponseElement> entries = p.getChildren("ChapterEntry");
                if (entries != null) {
                    product.chapterEntries = new ArrayList<ChapterEntry>();
                    for (ResponseElement e : entries) {
                        ChapterEntry entry = new ChapterEntry();
                        entry.id = text(e, "id");
                        entry.name = text(e, "name");
                        product.chapterEntries.add(entry);
                    }
                }
                return product;
            }
        }
        return null;
    }

    /**
     * Returns the value of the first child with this name, or null when there is none. Later
     * children with the same name are ignored, and parent must not be null.
     */
    public static String text(ResponseElement parent, String name) {
        ArrayList<ResponseElement> list = parent.getChildren(name);
        return list == null ? null : list.get(0).getValue();
    }
}
