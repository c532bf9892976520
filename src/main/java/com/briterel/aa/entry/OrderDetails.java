package com.briterel.aa.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One order as its details screen shows it: the order and policy numbers, product, holder,
 * company, status, time and amounts, its product lines and the benefits (保障权益) it covers.
 */
public class OrderDetails {
    public String orderNo;
    public String policyNo;
    public String productName;
    public String holderName;
    public String insuranceName;
    public String statusDesc;
    public String createTime;
    public String fee;
    public String income;
    public ArrayList<OrderInfo.Product> productItems;
    public ArrayList<Interest> interests;

    /**
     * One benefit: its name, the amount or limit it gives, and a description shown on demand.
     * Parcelable, since the list is handed to InterestActivity in its "data" extra.
     */
    public static class Interest implements Parcelable {
        public String rightName;
        public String rightValue;
        public String describe;

        public Interest() {
        }

        protected Interest(Parcel in) {
            rightName = in.readString();
            rightValue = in.readString();
            describe = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(rightName);
            dest.writeString(rightValue);
            dest.writeString(describe);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Interest> CREATOR = new Creator<Interest>() {
            @Override
            public Interest createFromParcel(Parcel in) {
                return new Interest(in);
            }

            @Override
            public Interest[] newArray(int size) {
                return new Interest[size];
            }
        };
    }
}
