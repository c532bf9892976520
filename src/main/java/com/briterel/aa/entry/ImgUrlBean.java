/*
 * Wraps one URL string so it can be passed through an Android Parcel. CREATOR rebuilds it by
 * reading back exactly the one string that writeToParcel writes.
 */
package com.briterel.aa.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class ImgUrlBean implements Parcelable {

    public static final Creator<ImgUrlBean> CREATOR = new Creator<ImgUrlBean>() {
        @Override
        public ImgUrlBean createFromParcel(Parcel in) {
            return new ImgUrlBean(in);
        }

        @Override
        public ImgUrlBean[] newArray(int size) {
            return new ImgUrlBean[size];
        }
    };
    /**
     * Final, and the Parcel constructor is the only constructor, so an instance gets its URL only
     * from a Parcel.
     */
    private final String url;

    /**
     * Must read in the same order writeToParcel writes; with one string that order is a single
     * readString.
     */
    public ImgUrlBean(Parcel in) {
        url = in.readString();
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
