package com.briterel.aa.entry;

/**
 * A first-level product theme shown as a category tab over the home hot-product list
 * (GET /app/product/getThemeFirst). The "全部" tab has an empty id.
 */
public class HotProductType {
    public String id;
    public String name;

    public HotProductType() {
    }

    public HotProductType(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
