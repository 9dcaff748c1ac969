package com.obletec.bplusc.presenter.model;

import com.obletec.bplusc.presenter.parser.ChapterEntry;

import java.io.Serializable;
import java.util.ArrayList;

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
    /**
     * The rest of the offer, each an element of the same name; a missing number reads 0. The rows
     * offered are the whole product, its catalog (at once or prepaid), single chapters, an issue
     * of a serial, and a batch; payType 1 pays through the payment page.
     */
    public String productDetail, productButtonText, chargeMode, catalogId, catalogProductId,
            catalogDescription, catalogButtonText, prepayType, prepayButtonText, chapterInfo,
            fascicleProductId, fascicleId, fascicleDescription, fascicleButtonText, batchDescription;
    public int productBindState, catalogOrderState, catalogBindState, batchPayType, batchBindState, payType;
    public ArrayList<ChapterEntry> chapterEntries;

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

    public String getProductDetail() { return productDetail; }
    public String getProductButtonText() { return productButtonText; }
    public int getProductBindState() { return productBindState; }
    public String getChargeMode() { return chargeMode; }
    public String getCatalogId() { return catalogId; }
    public String getCatalogProductId() { return catalogProductId; }
    public String getCatalogDescription() { return catalogDescription; }
    public String getCatalogButtonText() { return catalogButtonText; }
    public int getCatalogOrderState() { return catalogOrderState; }
    public int getCatalogBindState() { return catalogBindState; }
    public String getPrepayType() { return prepayType; }
    public String getPrepayButtonText() { return prepayButtonText; }
    public ArrayList<ChapterEntry> getChapterEntries() { return chapterEntries; }
    public String getChapterInfo() { return chapterInfo; }
    public String getFascicleProductId() { return fascicleProductId; }
    public String getFascicleId() { return fascicleId; }
    public String getFascicleDescription() { return fascicleDescription; }
    public String getFascicleButtonText() { return fascicleButtonText; }
    public int getBatchPayType() { return batchPayType; }
    public int getBatchBindState() { return batchBindState; }
    public int getPayType() { return payType; }
}
