/*
 * Public-field holder for a news item's image, id, text and URL strings, with no logic.
 */
package com.briterel.aa.entry;

public class HomeNew {
    public String img;
    public String id;
    public String content;
    public String pushUrl;
    public String url;
    public String title;
    public String msgTitle;
    public String summary;
    public String msgContent;
}
