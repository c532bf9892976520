package com.briterel.aa.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The header of the user's micro-store (/app/custom/query): its name, share data, colour theme,
 * banner and toolbar, whether the phone may edit it, and the style of its category bar.
 */
public class WebsiteInfo implements Parcelable {
    public String id;
    public String websiteName;
    public String wechatShareDescribe;
    public String indexUrl;
    public String wechatShareIcon;
    /**
     * "1" when the store may be edited on the phone.
     */
    public String editPermit;
    /**
     * 2 shows the categories as one row of buttons; anything else as a strip of tabs with a
     * second level of labels.
     */
    public int navBtnStyle;
    public Theme theme;
    public List<Banner> banner;
    public List<Toolbar> toolbar;

    public WebsiteInfo() {
    }

    protected WebsiteInfo(Parcel in) {
        id = in.readString();
        websiteName = in.readString();
        wechatShareDescribe = in.readString();
        indexUrl = in.readString();
        wechatShareIcon = in.readString();
        editPermit = in.readString();
        navBtnStyle = in.readInt();
        // The theme may be a WebsiteUIColor; only its Theme fields are written, and read back as a Theme.
        theme = in.readInt() == 1 ? new Theme(in) : null;
        banner = in.createTypedArrayList(Banner.CREATOR);
        toolbar = in.createTypedArrayList(Toolbar.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(websiteName);
        dest.writeString(wechatShareDescribe);
        dest.writeString(indexUrl);
        dest.writeString(wechatShareIcon);
        dest.writeString(editPermit);
        dest.writeInt(navBtnStyle);
        dest.writeInt(theme != null ? 1 : 0);
        if (theme != null) {
            dest.writeString(theme.id);
            dest.writeString(theme.productTypeColor);
        }
        dest.writeTypedList(banner);
        dest.writeTypedList(toolbar);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WebsiteInfo> CREATOR = new Creator<WebsiteInfo>() {
        @Override
        public WebsiteInfo createFromParcel(Parcel in) {
            return new WebsiteInfo(in);
        }

        @Override
        public WebsiteInfo[] newArray(int size) {
            return new WebsiteInfo[size];
        }
    };

    /**
     * The colour theme of the store. productTypeColor is a colour string such as "#FF8B00".
     */
    public static class Theme implements Parcelable {
        public String id;
        public String productTypeColor;

        public Theme() {
        }

        protected Theme(Parcel in) {
            id = in.readString();
            productTypeColor = in.readString();
        }

        /**
         * The theme of a store that has none: no id and no colour, so the screens fall back to
         * their own theme colour.
         */
        public static Theme makeDef() {
            return new Theme();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(productTypeColor);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Theme> CREATOR = new Creator<Theme>() {
            @Override
            public Theme createFromParcel(Parcel in) {
                return new Theme(in);
            }

            @Override
            public Theme[] newArray(int size) {
                return new Theme[size];
            }
        };
    }

    /**
     * A product category of the store. isAll "1" marks the category that holds every product of
     * the store. children are its second-level categories.
     */
    public static class Tabbar implements Parcelable {
        public String id;
        public String name;
        public String isAll;
        public ArrayList<Tabbar> children;

        public Tabbar() {
        }

        public Tabbar(String name, String id) {
            this.name = name;
            this.id = id;
        }

        protected Tabbar(Parcel in) {
            id = in.readString();
            name = in.readString();
            isAll = in.readString();
            children = in.createTypedArrayList(CREATOR);
        }

        /**
         * A copy whose children list (and the children in it) are copies too, so entries can be
         * added to the copy's list without touching this one.
         */
        @Override
        public Tabbar clone() {
            Tabbar copy = new Tabbar(name, id);
            copy.isAll = isAll;
            if (children != null) {
                copy.children = new ArrayList<>(children.size());
                for (Tabbar child : children) {
                    copy.children.add(child.clone());
                }
            }
            return copy;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(isAll);
            dest.writeTypedList(children);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Tabbar> CREATOR = new Creator<Tabbar>() {
            @Override
            public Tabbar createFromParcel(Parcel in) {
                return new Tabbar(in);
            }

            @Override
            public Tabbar[] newArray(int size) {
                return new Tabbar[size];
            }
        };
    }

    /**
     * One banner image and the page a tap on it opens.
     */
    public static class Banner implements Parcelable {
        public String bannerImg;
        public String bannerUrl;

        public Banner() {
        }

        public Banner(String bannerImg, String bannerUrl) {
            this.bannerImg = bannerImg;
            this.bannerUrl = bannerUrl;
        }

        protected Banner(Parcel in) {
            bannerImg = in.readString();
            bannerUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(bannerImg);
            dest.writeString(bannerUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Banner> CREATOR = new Creator<Banner>() {
            @Override
            public Banner createFromParcel(Parcel in) {
                return new Banner(in);
            }

            @Override
            public Banner[] newArray(int size) {
                return new Banner[size];
            }
        };
    }

    /**
     * A tool of the store's toolbar. isDefault 1 marks one of the platform's default tools
     * (defaultId names it); isUserEdit is set once the user has edited the tool, and isAdd (1) on
     * a tool added on the phone that the server does not hold yet.
     */
    public static class Toolbar implements Parcelable {
        public String id;
        public String name;
        public String url;
        public String icon;
        public int isDefault;
        public String defaultId;
        public boolean isUserEdit;
        public int isAdd;

        public Toolbar() {
        }

        protected Toolbar(Parcel in) {
            id = in.readString();
            name = in.readString();
            url = in.readString();
            icon = in.readString();
            isDefault = in.readInt();
            defaultId = in.readString();
            isUserEdit = in.readInt() == 1;
            isAdd = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(url);
            dest.writeString(icon);
            dest.writeInt(isDefault);
            dest.writeString(defaultId);
            dest.writeInt(isUserEdit ? 1 : 0);
            dest.writeInt(isAdd);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Toolbar> CREATOR = new Creator<Toolbar>() {
            @Override
            public Toolbar createFromParcel(Parcel in) {
                return new Toolbar(in);
            }

            @Override
            public Toolbar[] newArray(int size) {
                return new Toolbar[size];
            }
        };
    }
}
