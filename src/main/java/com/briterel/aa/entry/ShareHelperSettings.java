/*
 * Holds a profile card configuration as a Parcelable made of twenty-four strings and one int,
 * qrCodeType. The Parcel constructor and writeToParcel are its only serialization path and must
 * stay in lockstep, because each field is read in the exact position it was written. CREATOR
 * rebuilds instances through that constructor, and newArray only allocates a null-filled array.
 */
package com.briterel.aa.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareHelperSettings implements Parcelable {
    public String carteMobile, carteName, certificateNumber, icon, id, orgName, qrCode;
    /**
     * The show* fields are kept as strings, not booleans, and travel through writeString like the
     * rest.
     */
    public String showCertificate, title, userId, workYear, sign, showIcon, showTitle, showWorkYear;
    public String showQrCode, showCarte, showSign, previewImg;
    public int qrCodeType;

    public String wechatStoreQrCode, consultantQrCode;

    public String wechatStoreUrl, consultantUrl;

    public String agnetConsultantUrl;

    /**
     * This is the only declared constructor, so Java supplies no no-arg constructor for this
     * class.
     */
    public ShareHelperSettings(Parcel in) {
        carteMobile = in.readString();
        carteName = in.readString();
        certificateNumber = in.readString();
        icon = in.readString();
        id = in.readString();
        orgName = in.readString();
        qrCode = in.readString();
        showCertificate = in.readString();
        title = in.readString();
        userId = in.readString();
        workYear = in.readString();
        sign = in.readString();
        showIcon = in.readString();
        showTitle = in.readString();
        showWorkYear = in.readString();
        showQrCode = in.readString();
        // qrCodeType is the lone int, read between showQrCode and showCarte. Moving it on one side
        // only would shift every later field and misread them.
        qrCodeType = in.readInt();
        showCarte = in.readString();
        showSign = in.readString();
        previewImg = in.readString();
        // The QR code and URL fields come last on both sides. A new field added after
        // agnetConsultantUrl in both methods keeps every earlier position intact.
        wechatStoreQrCode = in.readString();
        consultantQrCode = in.readString();
        wechatStoreUrl = in.readString();
        consultantUrl = in.readString();
        agnetConsultantUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(carteMobile);
        dest.writeString(carteName);
        dest.writeString(certificateNumber);
        dest.writeString(icon);
        dest.writeString(id);
        dest.writeString(orgName);
        dest.writeString(qrCode);
        dest.writeString(showCertificate);
        dest.writeString(title);
        dest.writeString(userId);
        dest.writeString(workYear);
        dest.writeString(sign);
        dest.writeString(showIcon);
        dest.writeString(showTitle);
        dest.writeString(showWorkYear);
        dest.writeString(showQrCode);
        // This write must stay at the same position as readInt in the constructor.
        dest.writeInt(qrCodeType);
        dest.writeString(showCarte);
        dest.writeString(showSign);
        dest.writeString(previewImg);
        dest.writeString(wechatStoreQrCode);
        dest.writeString(consultantQrCode);
        dest.writeString(wechatStoreUrl);
        dest.writeString(consultantUrl);
        dest.writeString(agnetConsultantUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareHelperSettings> CREATOR = new Creator<ShareHelperSettings>() {
        @Override
        public ShareHelperSettings createFromParcel(Parcel in) {
            return new ShareHelperSettings(in);
        }

        @Override
        public ShareHelperSettings[] newArray(int size) {
            return new ShareHelperSettings[size];
        }
    };
}
