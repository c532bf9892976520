package com.briterel.aa.entry;

/**
 * One launch image (GET /app/startup/query?type=2): the screen size it is made for (as
 * ConfigUtils.getScreenSize() writes it, e.g. "720x1280px"), how long the launch screen shows it
 * in seconds, and its address.
 */
public class StartAd {
    public String imgSize;
    public double retentionTime;
    public String imgUrl;
}
