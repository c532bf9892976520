package com.briterel.aa.entry;

/**
 * The home pop-up ad (GET /app/exhibition/popUp), kept as JSON in the "app_home_ads" preferences.
 * triggerCondition 2 shows it on every launch, 3 at most once every {@code frequency} hours, within
 * effectTimeStart..effectTimeEnd ("yyyy-MM-dd HH:mm:ss"). AdDialog shows img and opens url.
 */
public class HomeAds {
    public String id;
    public String img;
    public String url;
    public String effectTimeStart;
    public String effectTimeEnd;
    public int triggerCondition;
    public long frequency;
}
