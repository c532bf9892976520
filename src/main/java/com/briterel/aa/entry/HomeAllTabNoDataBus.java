package com.briterel.aa.entry;

/**
 * Event posted by the first ("全部") hot-product tab of the home page after each load: whether its
 * list holds any product.
 */
public class HomeAllTabNoDataBus {
    public boolean hasData;

    public HomeAllTabNoDataBus(boolean hasData) {
        this.hasData = hasData;
    }
}
