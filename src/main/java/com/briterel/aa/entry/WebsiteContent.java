/*
 * A Parcelable product entry of a store category, so a list of them can be passed between screens.
 * The seven string fields are written and read back in the same fixed order.
 */
package com.briterel.aa.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One product of a store category (/app/custom/queryCustomProductByType). joinId identifies the
 * product's link to the category; productCode the product itself; url is its page.
 */
public class WebsiteContent implements Parcelable {
    public String joinId;
    public String productCode;
    public String productName;
    public String imageUrl;
    public String productDescription;
    public String companyName;
    public String url;

    public WebsiteContent() {
    }

    protected WebsiteContent(Parcel in) {
        // Reads must follow the order of writeToParcel exactly, or the fields shift into the wrong
        // slots.
        joinId = in.readString();
        productCode = in.readString();
        productName = in.readString();
        imageUrl = in.readString();
        productDescription = in.readString();
        companyName = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added here must also be read at the same position in the Parcel constructor.
        dest.writeString(joinId);
        dest.writeString(productCode);
        dest.writeString(productName);
        dest.writeString(imageUrl);
        dest.writeString(productDescription);
        dest.writeString(companyName);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        // Only strings are written, so no special contents are reported.
        return 0;
    }

    public static final Creator<WebsiteContent> CREATOR = new Creator<WebsiteContent>() {
        @Override
        public WebsiteContent createFromParcel(Parcel in) {
            return new WebsiteContent(in);
        }

        @Override
        public WebsiteContent[] newArray(int size) {
            return new WebsiteContent[size];
        }
    };
}
