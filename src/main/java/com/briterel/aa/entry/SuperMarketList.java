/*
 * Describes a product category as a code and a name with two lists of ProductListBean, productList
 * and children. The outer class is a plain holder with getters for all four fields, but setters
 * only for children and code. ProductListBean is the Parcelable item, and its Parcel constructor
 * reads back, in the same order, the fields that writeToParcel writes. CREATOR rebuilds items from
 * that constructor, and nested image entries go through ImgUrlBean.CREATOR.
 */
package com.briterel.aa.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SuperMarketList {

    private String code;
    private String name;
    private ArrayList<ProductListBean> productList;
    /**
     * children has the same element type as productList, so both lists hold ProductListBean items.
     */
    private ArrayList<ProductListBean> children;

    public ArrayList<ProductListBean> getChildren() {
        return children;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public ArrayList<ProductListBean> getProductList() {
        return productList;
    }

    public void setChildren(ArrayList<ProductListBean> children) {
        this.children = children;
    }

    public void setCode(String code) {
        this.code = code;
    }


    public static class ProductListBean implements Parcelable {
        /**
         * onSale starts true for any bean built with the no-arg constructor. The Parcel
         * constructor then overwrites it from the stream.
         */
        public boolean onSale = true;
        private String designIdea;
        public String smallImage;

        private String id;
        private String name;
        private String productPrice;
        private String priceUnit;
        private String newsImg;
        private String code;
        private String source;
        private String insuranceTitle;
        private List<String> tags;
        private List<ImgUrlBean> mobileImageUrl;
        private List<String> sellingPoint;
        public ArrayList<ProductListBean> productList;

        public String productCharactor;

        public String getCode() {
            return code;
        }

        public String getDesignIdea() {
            return designIdea;
        }

        public String getId() {
            return id;
        }

        public String getInsuranceTitle() {
            return insuranceTitle;
        }

        public List<ImgUrlBean> getMobileImageUrl() {
            return mobileImageUrl;
        }

        public String getName() {
            return name;
        }

        public String getNewsImg() {
            return newsImg;
        }

        public String getPriceUnit() {
            return priceUnit;
        }

        public String getProductPrice() {
            return productPrice;
        }

        public List<String> getSellingPoint() {
            return sellingPoint;
        }

        public String getSource() {
            return source;
        }

        public List<String> getTags() {
            return tags;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The boolean goes out as an int, 1 or 0, and is read back as readInt() == 1, so any
            // other value would read as false.
            dest.writeInt(this.onSale ? 1 : 0);
            dest.writeString(this.designIdea);
            dest.writeString(this.smallImage);
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeString(this.productPrice);
            dest.writeString(this.priceUnit);
            dest.writeString(this.newsImg);
            dest.writeString(this.code);
            dest.writeString(this.source);
            dest.writeString(this.insuranceTitle);
            dest.writeStringList(this.tags);
            // writeTypedList requires Parcelable ImgUrlBean elements, and the reading side must
            // use the matching ImgUrlBean.CREATOR.
            dest.writeTypedList(this.mobileImageUrl);
            dest.writeStringList(this.sellingPoint);
            dest.writeString(this.productCharactor);
        }

        /**
         * Declaring the Parcel constructor removes Java's implicit default constructor. Without
         * this one, new ProductListBean() would not compile.
         */
        public ProductListBean() {
        }

        public ProductListBean(Parcel in) {
            this.onSale = in.readInt() == 1;
            this.designIdea = in.readString();
            this.smallImage = in.readString();
            this.id = in.readString();
            this.name = in.readString();
            this.productPrice = in.readString();
            this.priceUnit = in.readString();
            this.newsImg = in.readString();
            this.code = in.readString();
            this.source = in.readString();
            this.insuranceTitle = in.readString();
            // createStringArrayList returns null when a null list was written, so tags and
            // sellingPoint can be null after a round trip, just as before it.
            this.tags = in.createStringArrayList();
            this.mobileImageUrl = in.createTypedArrayList(ImgUrlBean.CREATOR);
            this.sellingPoint = in.createStringArrayList();
            // productCharactor is last on both sides. A new field must take the same position in
            // writeToParcel and here.
            this.productCharactor = in.readString();
        }

        public static final Creator<ProductListBean> CREATOR = new Creator<ProductListBean>() {
            @Override
            public ProductListBean createFromParcel(Parcel source) {
                return new ProductListBean(source);
            }

            @Override
            public ProductListBean[] newArray(int size) {
                return new ProductListBean[size];
            }
        };
    }
}
