package com.briterel.aa.entry;

import android.os.Parcel;

/**
 * A colour theme the store may take (/app/custom/queryThemeList). isSelected marks the one chosen
 * in the colour list.
 */
public class WebsiteUIColor extends WebsiteInfo.Theme {
    public boolean isSelected;

    public WebsiteUIColor() {
    }

    protected WebsiteUIColor(Parcel in) {
        super(in);
        isSelected = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(isSelected ? 1 : 0);
    }

    public static final Creator<WebsiteUIColor> CREATOR = new Creator<WebsiteUIColor>() {
        @Override
        public WebsiteUIColor createFromParcel(Parcel in) {
            return new WebsiteUIColor(in);
        }

        @Override
        public WebsiteUIColor[] newArray(int size) {
            return new WebsiteUIColor[size];
        }
    };
}
