package com.briterel.aa.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The whole state of the micro-store as its screens show it: the header, the categories and the
 * selected category position on each level. It travels between the store's screens and in
 * WebsiteBus events.
 */
public class WebsitePreview implements Parcelable {
    public WebsiteInfo header;
    public ArrayList<WebsiteInfo.Tabbar> tabs;
    public int[] position;

    public WebsitePreview() {
    }

    protected WebsitePreview(Parcel in) {
        header = in.readInt() == 1 ? WebsiteInfo.CREATOR.createFromParcel(in) : null;
        tabs = in.createTypedArrayList(WebsiteInfo.Tabbar.CREATOR);
        position = in.createIntArray();
    }

    /**
     * A deep copy: changing the copy (its header, theme, banner, toolbar or tabs) leaves this one
     * as it was.
     */
    @Override
    public WebsitePreview clone() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return new WebsitePreview(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(header != null ? 1 : 0);
        if (header != null) {
            header.writeToParcel(dest, flags);
        }
        dest.writeTypedList(tabs);
        dest.writeIntArray(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WebsitePreview> CREATOR = new Creator<WebsitePreview>() {
        @Override
        public WebsitePreview createFromParcel(Parcel in) {
            return new WebsitePreview(in);
        }

        @Override
        public WebsitePreview[] newArray(int size) {
            return new WebsitePreview[size];
        }
    };
}
