package com.briterel.aa.entry;

/**
 * One sub-category of a message category (a row of /app/newMsg/queryByFirstType): its name, the
 * latest message's title and time, its icon and its unread count.
 */
public class AppMsg {
    public String subTitle;
    public String title;
    public String formatTime;
    public String icon;
    public int count;
    public String countText;
    public String firstTab;
    public String secondTab;
}
