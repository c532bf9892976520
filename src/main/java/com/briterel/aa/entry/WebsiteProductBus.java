package com.briterel.aa.entry;

/**
 * Event: the products of the category with this id changed.
 */
public class WebsiteProductBus {
    private final String tabId;

    public WebsiteProductBus(String tabId) {
        this.tabId = tabId;
    }

    public String getTabId() {
        return tabId;
    }
}
