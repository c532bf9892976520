package com.briterel.aa.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Totals over every order that matches a list query (not only the page shown): the number of
 * orders, their fees and the income from them. Amounts keep the text form they arrived in.
 */
public class OrderStatistics implements Parcelable {
    public int ordersNum;
    public String totalFee;
    public String incomes;

    public OrderStatistics() {
    }

    protected OrderStatistics(Parcel in) {
        ordersNum = in.readInt();
        totalFee = in.readString();
        incomes = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordersNum);
        dest.writeString(totalFee);
        dest.writeString(incomes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderStatistics> CREATOR = new Creator<OrderStatistics>() {
        @Override
        public OrderStatistics createFromParcel(Parcel in) {
            return new OrderStatistics(in);
        }

        @Override
        public OrderStatistics[] newArray(int size) {
            return new OrderStatistics[size];
        }
    };
}
