package com.briterel.aa.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the product management list: a product of the category and whether it is ticked.
 * Rows are told apart by identity (they sit in sets of the ticked rows).
 */
public class WebsiteProduct {
    public final WebsiteContent content;
    public final String joinId;
    public boolean isChoose;

    public WebsiteProduct(WebsiteContent content) {
        this.content = content;
        this.joinId = content.joinId;
    }

    public static List<WebsiteProduct> makeWebsiteProduct(List<WebsiteContent> contents) {
        List<WebsiteProduct> products = new ArrayList<>();
        if (contents != null) {
            for (WebsiteContent content : contents) {
                products.add(new WebsiteProduct(content));
            }
        }
        return products;
    }
}
