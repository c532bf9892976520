/*
 * Pairs a product code with a collect flag, both strings that the constructor sets and that stay
 * public and mutable.
 */
package com.briterel.aa.entry;

public class IsCollect {
    public String productCode;
    public String isCollect;

    public IsCollect(String productCode, String isCollect) {
        this.productCode = productCode;
        this.isCollect = isCollect;
    }
}
