package com.briterel.aa.entry;

/**
 * A product source (supplier) offered in the mall's category filter (GET /app/productBase/getSupplies).
 */
public class ProductResource {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
