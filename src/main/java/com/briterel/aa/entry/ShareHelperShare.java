package com.briterel.aa.entry;

/**
 * The signed-in user's share totals shown above the share-helper tabs
 * (/api/assistants/shareTotal): days with a share, shares this week, shares in all. Text, as the
 * header shows it.
 */
public class ShareHelperShare {
    public String sharingDays, shareWeek, shareCount;
}
