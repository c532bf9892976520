/*
 * Holds one order record and its product line items, and lets both be written to and rebuilt from
 * an Android Parcel. check() accepts the record only when productItems is present, and setParent
 * passes the given object to ParentHelper together with this record. writeToParcel and the Parcel
 * constructor must visit the fields in exactly the same order and with the same primitive types.
 * The nested Product follows the same pattern for each line item, and both CREATOR objects let the
 * Parcel typed-list calls build instances.
 */
package com.briterel.aa.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import unnamed.ParentHelper;
import unnamed.CheckableBean;

public class OrderInfo implements CheckableBean, Parcelable {

    public String auditOrder;
    public String createTime;
    public String fee;
    public String insuranceName;
    public String manualUrl;
    public String mechanShortName;
    /**
     * Parcelled as an int, like the other int fields, so changing its type means changing both the
     * writeInt and the readInt call.
     */
    public int orderMechanLevel;
    public String orderNo;
    public int orderStatus;
    public int policyStatus;
    public int multiplePolicys;
    public String payUrl;
    public String policyId;
    public String policyNo;
    public String holderName;
    public String productName;
    public String refundTime;
    public String returnVisitStatus;
    /**
     * The only float field; it travels through writeFloat and readFloat, so it keeps float
     * precision after a round trip.
     */
    public float totalIncomes;
    public String manualStatus;
    public String remaTime;
    public String profile;
    public String productUrl;
    public String shortImg;
    public String statusDesc;
    public int checkInsuranceStatus;
    public String income;
    public String productDesc;
    public String productImg;
    /**
     * A null list makes check() return false. It stays null after a parcel round trip, because
     * writeTypedList writes -1 for null and createTypedArrayList returns null for that count.
     */
    public ArrayList<Product> productItems;

    /**
     * Only the list reference is tested. An empty list passes, and every other field may still be
     * null.
     */
    @Override
    public boolean check() {
        return productItems != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The sequence of calls here is the parcel layout. The Parcel constructor reads values back in
     * the same sequence, so adding, removing or moving a field needs the same edit there, or every
     * later read picks up the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(auditOrder);
        dest.writeString(createTime);
        dest.writeString(fee);
        dest.writeString(insuranceName);
        dest.writeString(manualUrl);
        dest.writeString(mechanShortName);
        dest.writeInt(orderMechanLevel);
        dest.writeString(orderNo);
        dest.writeInt(orderStatus);
        dest.writeInt(policyStatus);
        dest.writeInt(multiplePolicys);
        dest.writeString(payUrl);
        dest.writeString(policyId);
        dest.writeString(policyNo);
        dest.writeString(holderName);
        dest.writeString(productName);
        dest.writeString(refundTime);
        dest.writeString(returnVisitStatus);
        dest.writeFloat(totalIncomes);
        dest.writeString(manualStatus);
        dest.writeString(remaTime);
        dest.writeString(profile);
        dest.writeString(productUrl);
        dest.writeString(shortImg);
        dest.writeString(statusDesc);
        dest.writeInt(checkInsuranceStatus);
        dest.writeString(income);
        dest.writeString(productDesc);
        dest.writeString(productImg);
        // Writes the list size first, then each element through Product.writeToParcel.
        dest.writeTypedList(productItems);
    }

    /**
     * Mirror of writeToParcel, called by CREATOR.createFromParcel. It must stay in step with the
     * write order above.
     */
    public OrderInfo(Parcel in) {
        auditOrder = in.readString();
        createTime = in.readString();
        fee = in.readString();
        insuranceName = in.readString();
        manualUrl = in.readString();
        mechanShortName = in.readString();
        orderMechanLevel = in.readInt();
        orderNo = in.readString();
        orderStatus = in.readInt();
        policyStatus = in.readInt();
        multiplePolicys = in.readInt();
        payUrl = in.readString();
        policyId = in.readString();
        policyNo = in.readString();
        holderName = in.readString();
        productName = in.readString();
        refundTime = in.readString();
        returnVisitStatus = in.readString();
        totalIncomes = in.readFloat();
        manualStatus = in.readString();
        remaTime = in.readString();
        profile = in.readString();
        productUrl = in.readString();
        shortImg = in.readString();
        statusDesc = in.readString();
        checkInsuranceStatus = in.readInt();
        income = in.readString();
        productDesc = in.readString();
        productImg = in.readString();
        // Uses Product.CREATOR to rebuild each element, so Product must keep a working CREATOR for
        // this to compile and run.
        productItems = in.createTypedArrayList(Product.CREATOR);
    }

    @Override
    public void setParent(Object object) {
        ParentHelper.attachParent(this, object);
    }

    /**
     * One line item of an order. All ten fields are strings, so its parcel layout is ten
     * writeString calls in declaration order.
     */
    public static class Product implements Parcelable {
        public String activityName;
        public String commissionRate;
        public String commissionVal;
        public String fee;
        public String incomes;
        public String name;
        public String policyStatus;
        public String policyStatusDesc;
        public String subsidyCommissionVal;
        public String subsidyIncomes;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Must stay in step with Product(Parcel), which reads the same ten fields in the same
         * order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(activityName);
            dest.writeString(commissionRate);
            dest.writeString(commissionVal);
            dest.writeString(fee);
            dest.writeString(incomes);
            dest.writeString(name);
            dest.writeString(policyStatus);
            dest.writeString(policyStatusDesc);
            dest.writeString(subsidyCommissionVal);
            dest.writeString(subsidyIncomes);
        }

        public Product(Parcel in) {
            activityName = in.readString();
            commissionRate = in.readString();
            commissionVal = in.readString();
            fee = in.readString();
            incomes = in.readString();
            name = in.readString();
            policyStatus = in.readString();
            policyStatusDesc = in.readString();
            subsidyCommissionVal = in.readString();
            subsidyIncomes = in.readString();
        }

        /**
         * Needed by createTypedArrayList in the outer Parcel constructor. newArray only allocates,
         * so its slots start null.
         */
        public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
            @Override
            public Product createFromParcel(Parcel in) {
                return new Product(in);
            }

            @Override
            public Product[] newArray(int size) {
                return new Product[size];
            }
        };

        /**
         * Leaves all ten fields null.
         */
        public Product() {
        }
    }


    /**
     * Lets Parcel rebuild an OrderInfo through the Parcel constructor. newArray returns an array
     * whose slots are null.
     */
    public static final Parcelable.Creator<OrderInfo> CREATOR = new Parcelable.Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };

    /**
     * Leaves strings null, numbers zero and productItems null, so check() returns false until the
     * list is assigned.
     */
    public OrderInfo() {
    }
}
