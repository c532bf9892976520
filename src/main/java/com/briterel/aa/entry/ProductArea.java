package com.briterel.aa.entry;

import java.util.List;

/**
 * An insurable area (GET /app/productBase/getAreas): a province whose code equals its parentcode,
 * with its cities in childrens, or a city.
 */
public class ProductArea {
    private String code;
    private String parentcode;
    private String name;
    private List<ProductArea> childrens;

    public String getCode() {
        return code;
    }

    public String getParentcode() {
        return parentcode;
    }

    public String getName() {
        return name;
    }

    public List<ProductArea> getChildrens() {
        return childrens;
    }
}
