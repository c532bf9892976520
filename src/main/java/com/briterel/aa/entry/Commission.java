package com.briterel.aa.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The service fee (commission) of one order, one Info per policy year, first year first.
 */
public class Commission {
    public List<Info> commissionDetailVOList;

    /**
     * One policy year: the year's total and a breakdown per product. Parcelable, since each year is
     * handed to its page as an argument.
     */
    public static class Info implements Parcelable {
        public String totalCommission;
        public List<CommissionItem> commissionDetailList;

        public Info() {
        }

        protected Info(Parcel in) {
            totalCommission = in.readString();
            commissionDetailList = in.createTypedArrayList(CommissionItem.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(totalCommission);
            dest.writeTypedList(commissionDetailList);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Info> CREATOR = new Creator<Info>() {
            @Override
            public Info createFromParcel(Parcel in) {
                return new Info(in);
            }

            @Override
            public Info[] newArray(int size) {
                return new Info[size];
            }
        };
    }

    /**
     * One product of a policy year: its fee, fold and rates (percent), the activity that adds to
     * the rate ("yyyy-MM-dd HH:mm:ss" times), what is left after the lower levels' subsidies, and
     * those subsidies (null when there are none).
     */
    public static class CommissionItem implements Parcelable {
        public String productName;
        public String fee;
        public String fold;
        public String commission;
        public String activityCommission;
        public String actTitle;
        public String actStartTime;
        public String actEndTime;
        public String residualIncome;
        public List<Item> lowerCommissionDetails;

        public CommissionItem() {
        }

        protected CommissionItem(Parcel in) {
            productName = in.readString();
            fee = in.readString();
            fold = in.readString();
            commission = in.readString();
            activityCommission = in.readString();
            actTitle = in.readString();
            actStartTime = in.readString();
            actEndTime = in.readString();
            residualIncome = in.readString();
            lowerCommissionDetails = in.createTypedArrayList(Item.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(productName);
            dest.writeString(fee);
            dest.writeString(fold);
            dest.writeString(commission);
            dest.writeString(activityCommission);
            dest.writeString(actTitle);
            dest.writeString(actStartTime);
            dest.writeString(actEndTime);
            dest.writeString(residualIncome);
            dest.writeTypedList(lowerCommissionDetails);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CommissionItem> CREATOR = new Creator<CommissionItem>() {
            @Override
            public CommissionItem createFromParcel(Parcel in) {
                return new CommissionItem(in);
            }

            @Override
            public CommissionItem[] newArray(int size) {
                return new CommissionItem[size];
            }
        };
    }

    /**
     * The subsidy of one lower level: its rates (percent), its total income and what is left.
     */
    public static class Item implements Parcelable {
        public String owerType;
        public String commission;
        public String activityCommission;
        public String totalIncome;
        public String residualIncome;

        public Item() {
        }

        protected Item(Parcel in) {
            owerType = in.readString();
            commission = in.readString();
            activityCommission = in.readString();
            totalIncome = in.readString();
            residualIncome = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(owerType);
            dest.writeString(commission);
            dest.writeString(activityCommission);
            dest.writeString(totalIncome);
            dest.writeString(residualIncome);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }
}
