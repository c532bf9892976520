/*
 * Carries an app upgrade response made of an int updateStrategy, a domain string and a nested
 * Version record. Both classes parcel through a public readFromParcel method instead of a Parcel
 * constructor. Each CREATOR makes an empty instance with the implicit no-arg constructor and then
 * fills it, so readFromParcel and writeToParcel must agree on order. check() accepts the response
 * only when appVersion is present.
 */
package com.briterel.aa.entry;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ParentHelper;
import unnamed.CheckableBean;

public class Upgrade implements CheckableBean, Parcelable {
    /**
     * newArray returns an array of nulls. createFromParcel relies on Upgrade declaring no
     * constructor, so the implicit no-arg one exists.
     */
    public static final Parcelable.Creator<Upgrade> CREATOR = new Parcelable.Creator<Upgrade>() {
        @Override
        public Upgrade[] newArray(int size) {
            return new Upgrade[size];
        }

        @Override
        public Upgrade createFromParcel(Parcel parcel) {
            Upgrade upgrade = new Upgrade();
            upgrade.readFromParcel(parcel);
            return upgrade;
        }
    };
    public Version appVersion;
    public String domain;
    public int updateStrategy;

    @Override
    public boolean check() {
        // updateStrategy and domain are not checked, so an Upgrade with only appVersion set
        // passes.
        return appVersion != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads updateStrategy, appVersion and then domain, the same order writeToParcel uses.
     */
    public void readFromParcel(Parcel parcel) {
        updateStrategy = parcel.readInt();
        // Version's class loader lets readParcelable find Version.CREATOR. A null written by
        // writeParcelable reads back as null, which check() then rejects.
        appVersion = parcel.readParcelable(Version.class.getClassLoader());
        domain = parcel.readString();
    }

    @Override
    public void setParent(Object p) {
        ParentHelper.attachParent(this, p);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(updateStrategy);
        // The flags argument is passed through to the nested Version.
        parcel.writeParcelable(appVersion, i);
        parcel.writeString(domain);
    }

    /**
     * Version record. One int followed by 14 strings, in a fixed parcel order shared by
     * readFromParcel and writeToParcel.
     */
    public static class Version implements Parcelable {
        /**
         * Uses the same empty-then-fill pattern as Upgrade.CREATOR. This is the creator that
         * readParcelable in Upgrade.readFromParcel resolves.
         */
        public static final Parcelable.Creator<Version> CREATOR = new Parcelable.Creator<Version>() {
            @Override
            public Version[] newArray(int size) {
                return new Version[size];
            }

            @Override
            public Version createFromParcel(Parcel parcel) {
                Version version = new Version();
                version.readFromParcel(parcel);
                return version;
            }
        };

        public String createTime, delFlag, deviceType, id, lowestVersion, registrationLink, remark_, status, updateDescription;
        public String updateTime, updateUrl, version, versionLarge, serverTel;
        public int checkStatus;

        @Override
        public int describeContents() {
            return 0;
        }

        public void readFromParcel(Parcel parcel) {
            // checkStatus leads, before the strings, on both sides.
            checkStatus = parcel.readInt();
            createTime = parcel.readString();
            delFlag = parcel.readString();
            deviceType = parcel.readString();
            id = parcel.readString();
            lowestVersion = parcel.readString();
            registrationLink = parcel.readString();
            remark_ = parcel.readString();
            status = parcel.readString();
            updateDescription = parcel.readString();
            updateTime = parcel.readString();
            updateUrl = parcel.readString();
            version = parcel.readString();
            versionLarge = parcel.readString();
            // serverTel closes both sequences, so a new field must take the same position in
            // writeToParcel.
            serverTel = parcel.readString();
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(checkStatus);
            parcel.writeString(createTime);
            parcel.writeString(delFlag);
            parcel.writeString(deviceType);
            parcel.writeString(id);
            parcel.writeString(lowestVersion);
            parcel.writeString(registrationLink);
            parcel.writeString(remark_);
            parcel.writeString(status);
            parcel.writeString(updateDescription);
            parcel.writeString(updateTime);
            parcel.writeString(updateUrl);
            parcel.writeString(version);
            parcel.writeString(versionLarge);
            parcel.writeString(serverTel);
        }
    }
}
