package com.briterel.aa.entry;

/**
 * Event: the store changed. The preview is the new state; type tells what changed (0 title,
 * 1 theme, 2 share settings, 3 banner, 4 toolbar, 5 categories and their style).
 */
public class WebsiteBus {
    private final WebsitePreview preview;
    private final int type;

    public WebsiteBus(WebsitePreview preview, int type) {
        this.preview = preview;
        this.type = type;
    }

    public WebsitePreview getPreview() {
        return preview;
    }

    public int getType() {
        return type;
    }
}
