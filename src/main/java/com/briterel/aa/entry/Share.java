/*
 * Parcelable share payloads: an abstract base with two kinds, a web-page link card and an image
 * with text, each with its own CREATOR. Each kind writes its strings in a fixed order, and its
 * Parcel constructor reads them back in that same order, so a new field needs both sides changed
 * together.
 */
package com.briterel.aa.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What ShareActivity shares (extra "share_data"): a web page (a link card) or an image.
 */
public abstract class Share implements Parcelable {

    @Override
    public int describeContents() {
        // Neither kind writes file descriptors, so both report no special contents.
        return 0;
    }

    /** A link card: title, description, the page's url and the url of its thumbnail. */
    public static class Webpage extends Share {
        public String title, description, url, icon;

        public Webpage(String title, String description, String url, String icon) {
            this.title = title;
            this.description = description;
            this.url = url;
            this.icon = icon;
        }

        protected Webpage(Parcel in) {
            // Java evaluates arguments left to right, so the four reads fill title, description,
            // url and icon in the order writeToParcel wrote them.
            this(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(description);
            dest.writeString(url);
            dest.writeString(icon);
        }

        /**
         * Used by the platform to rebuild a Webpage from a parcel.
         */
        public static final Creator<Webpage> CREATOR = new Creator<Webpage>() {
            @Override
            public Webpage createFromParcel(Parcel in) {
                return new Webpage(in);
            }

            @Override
            public Webpage[] newArray(int size) {
                return new Webpage[size];
            }
        };
    }

    /** An image by its url, with the text that goes with it. */
    public static class Image extends Share {
        public String image, text;

        public Image(String image, String text) {
            this.image = image;
            this.text = text;
        }

        protected Image(Parcel in) {
            // Reads image, then text, the same order writeToParcel uses.
            this(in.readString(), in.readString());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(image);
            dest.writeString(text);
        }

        /**
         * Used by the platform to rebuild an Image from a parcel.
         */
        public static final Creator<Image> CREATOR = new Creator<Image>() {
            @Override
            public Image createFromParcel(Parcel in) {
                return new Image(in);
            }

            @Override
            public Image[] newArray(int size) {
                return new Image[size];
            }
        };
    }
}
