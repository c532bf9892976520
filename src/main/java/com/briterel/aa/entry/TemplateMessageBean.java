/*
 * Holds one template message with a first line, five keyword values each paired with a
 * keywordNConst companion, a remark, subscription and template identifiers, two timestamps, a url
 * and a boolean isChoose flag. The Parcel constructor and writeToParcel move all twenty-two fields
 * in declaration order, ending with isChoose as a byte. The timestamps are stored as strings, but
 * the two time getters return epoch milliseconds parsed with the pattern yyyy-MM-dd HH:mm:ss.
 * Their setters still take the raw string, so getter and setter types differ.
 */
package com.briterel.aa.entry;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.DateFormatter;

public class TemplateMessageBean implements Parcelable {

    private String color;
    private String createTime;
    private String first;
    private String id;
    private String keyword1;
    private String keyword1Const;
    private String keyword2;
    private String keyword2Const;
    private String keyword3;
    private String keyword3Const;
    private String keyword4;
    private String keyword4Const;
    private String keyword5;
    private String keyword5Const;
    private String remark;
    private String subscriptionId;
    private String subscriptionName;
    private String templateId;
    private String title;
    private String updateTime;
    private String url;
    /**
     * isChoose is the only non-string field. setChoose can toggle it, and it survives parceling.
     */
    private boolean isChoose;

    /**
     * Reads fields in declaration order, mirroring writeToParcel. The class declares no other
     * constructor, so there is no no-arg constructor.
     */
    public TemplateMessageBean(Parcel in) {
        color = in.readString();
        createTime = in.readString();
        first = in.readString();
        id = in.readString();
        keyword1 = in.readString();
        keyword1Const = in.readString();
        keyword2 = in.readString();
        keyword2Const = in.readString();
        keyword3 = in.readString();
        keyword3Const = in.readString();
        keyword4 = in.readString();
        keyword4Const = in.readString();
        keyword5 = in.readString();
        keyword5Const = in.readString();
        remark = in.readString();
        subscriptionId = in.readString();
        subscriptionName = in.readString();
        templateId = in.readString();
        title = in.readString();
        updateTime = in.readString();
        url = in.readString();
        // Any non-zero byte reads as true, and writeToParcel only ever writes 1 or 0.
        isChoose = in.readByte() != 0;
    }

    public String getColor() {
        return color;
    }

    /**
     * Parses createTime on every call rather than caching the result. A string in another form is
     * still passed to DateFormatter.parseToMillis, and what comes back then depends on that
     * helper.
     */
    public long getCreateTime() {
        return DateFormatter.parseToMillis(createTime, "yyyy-MM-dd HH:mm:ss");
    }

    public String getFirst() {
        return first;
    }

    public String getId() {
        return id;
    }

    public String getKeyword1() {
        return keyword1;
    }

    public String getKeyword1Const() {
        return keyword1Const;
    }

    public String getKeyword2() {
        return keyword2;
    }

    public String getKeyword2Const() {
        return keyword2Const;
    }

    public String getKeyword3() {
        return keyword3;
    }

    public String getKeyword3Const() {
        return keyword3Const;
    }

    public String getKeyword4() {
        return keyword4;
    }

    public String getKeyword4Const() {
        return keyword4Const;
    }

    public String getKeyword5() {
        return keyword5;
    }

    public String getKeyword5Const() {
        return keyword5Const;
    }

    public String getRemark() {
        return remark;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getSubscriptionName() {
        return subscriptionName;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Applies the same per-call parsing as getCreateTime() to updateTime.
     */
    public long getUpdateTime() {
        return DateFormatter.parseToMillis(updateTime, "yyyy-MM-dd HH:mm:ss");
    }

    public String getUrl() {
        return url;
    }

    public boolean isChoose() {
        return isChoose;
    }

    /**
     * Changes only the in-memory flag. It reaches another process only when the bean is parceled
     * again.
     */
    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Expects the raw string in the yyyy-MM-dd HH:mm:ss form, because getCreateTime() converts it
     * later.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKeyword1(String keyword1) {
        this.keyword1 = keyword1;
    }

    public void setKeyword1Const(String keyword1Const) {
        this.keyword1Const = keyword1Const;
    }

    public void setKeyword2(String keyword2) {
        this.keyword2 = keyword2;
    }

    public void setKeyword2Const(String keyword2Const) {
        this.keyword2Const = keyword2Const;
    }

    public void setKeyword3(String keyword3) {
        this.keyword3 = keyword3;
    }

    public void setKeyword3Const(String keyword3Const) {
        this.keyword3Const = keyword3Const;
    }

    public void setKeyword4(String keyword4) {
        this.keyword4 = keyword4;
    }

    public void setKeyword4Const(String keyword4Const) {
        this.keyword4Const = keyword4Const;
    }

    public void setKeyword5(String keyword5) {
        this.keyword5 = keyword5;
    }

    public void setKeyword5Const(String keyword5Const) {
        this.keyword5Const = keyword5Const;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void setSubscriptionName(String subscriptionName) {
        this.subscriptionName = subscriptionName;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stores updateTime unparsed, like setCreateTime, for getUpdateTime() to convert.
     */
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each writeString here pairs with the readString at the same position in the Parcel
        // constructor. Reordering either side without the other would shift every later field.
        dest.writeString(color);
        dest.writeString(createTime);
        dest.writeString(first);
        dest.writeString(id);
        dest.writeString(keyword1);
        dest.writeString(keyword1Const);
        dest.writeString(keyword2);
        dest.writeString(keyword2Const);
        dest.writeString(keyword3);
        dest.writeString(keyword3Const);
        dest.writeString(keyword4);
        dest.writeString(keyword4Const);
        dest.writeString(keyword5);
        dest.writeString(keyword5Const);
        dest.writeString(remark);
        dest.writeString(subscriptionId);
        dest.writeString(subscriptionName);
        dest.writeString(templateId);
        dest.writeString(title);
        dest.writeString(updateTime);
        dest.writeString(url);
        // Written as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isChoose ? 1 : 0));
    }

    /**
     * Rebuilds beans through the Parcel constructor. newArray only allocates a null-filled array
     * of the requested size.
     */
    public static final Creator<TemplateMessageBean> CREATOR = new Creator<TemplateMessageBean>() {
        @Override
        public TemplateMessageBean createFromParcel(Parcel in) {
            return new TemplateMessageBean(in);
        }

        @Override
        public TemplateMessageBean[] newArray(int size) {
            return new TemplateMessageBean[size];
        }
    };
}
