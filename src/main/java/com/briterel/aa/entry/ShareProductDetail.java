package com.briterel.aa.entry;

/**
 * The product a shared product page shows (/app/productBase/detail): what the share card carries.
 */
public class ShareProductDetail {
    private String productName;
    private String feature;
    private String mobileCover;
    private String insureUrl;

    public String getProductName() {
        return productName;
    }

    public String getFeature() {
        return feature;
    }

    public String getMobileCover() {
        return mobileCover;
    }

    public String getInsureUrl() {
        return insureUrl;
    }
}
