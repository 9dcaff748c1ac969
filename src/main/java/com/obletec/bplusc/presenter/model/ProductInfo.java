package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/**
 * What the server offers for content that is not bought yet (reply code 2016), read from the
 * reply's ProductInfo element.
 */
public class ProductInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String price;
    String productId;
    String productName;
    String productDescription;

    public ProductInfo(String productId, String productName, String price,
            String productDescription) {
        this.productId = productId;
        this.productName = productName;
        this.price = price;
        this.productDescription = productDescription;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDescription() {
        return productDescription;
    }
}
