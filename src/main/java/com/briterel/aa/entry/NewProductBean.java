package com.briterel.aa.entry;

/**
 * A new product not yet on sale (PUT /app/product/queryNewProduct). isUrge tells whether the signed-in
 * user has already urged its listing (POST /app/product/presellProductUrge).
 */
public class NewProductBean {
    private String productId;
    private String productName;
    private String productImg;
    private String companyName;
    private String description;
    private String onlineTime;
    private boolean isUrge;

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductImg() {
        return productImg;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDescription() {
        return description;
    }

    public String getOnlineTime() {
        return onlineTime;
    }

    public boolean isIsUrge() {
        return isUrge;
    }

    public void setUrge(boolean urge) {
        isUrge = urge;
    }
}
