package com.briterel.aa.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A node of the product mall's theme tree (GET /app/productBase/getThemeTree). Code "01" marks the
 * gift-product theme. Parcelable: it is the data of a tab item and a content fragment's argument.
 */
public class ProductTab implements Parcelable {
    public String id;
    public String name;
    public String code;
    public ArrayList<ProductTab> children;

    public ProductTab() {
    }

    protected ProductTab(Parcel in) {
        id = in.readString();
        name = in.readString();
        code = in.readString();
        children = in.createTypedArrayList(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeTypedList(children);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProductTab> CREATOR = new Creator<ProductTab>() {
        @Override
        public ProductTab createFromParcel(Parcel in) {
            return new ProductTab(in);
        }

        @Override
        public ProductTab[] newArray(int size) {
            return new ProductTab[size];
        }
    };
}
