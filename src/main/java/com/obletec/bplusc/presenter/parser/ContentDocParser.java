package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.ProductInfo;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseElement;

import java.util.ArrayList;

/**
 * Reads the ProductInfo of a "not bought" reply (2016) from a cached reply file.
 */
public class ContentDocParser {

    /**
     * @return the offer, or null when the file holds none
     */
    public static ProductInfo parse(String path) {
        ResponseData doc = XmlDocParser.parse(path);
        if (doc == null || doc.getElements("Response").isEmpty()) {
            return null;
        }
        for (ResponseElement rsp : doc.getElements("Response").get(0).getChildren()) {
            ArrayList<ResponseElement> info = rsp.getChildren("ProductInfo");
            if (info != null) {
                ResponseElement p = info.get(0);
                return new ProductInfo(text(p, "productId"), text(p, "productName"),
                        text(p, "price"), text(p, "productDescription"));
            }
        }
        return null;
    }

    public static String text(ResponseElement parent, String name) {
        ArrayList<ResponseElement> list = parent.getChildren(name);
        return list == null ? null : list.get(0).getValue();
    }
}
