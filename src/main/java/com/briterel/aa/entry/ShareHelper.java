/*
 * Carries one shared post as a Parcelable, made of plain string and int fields, an optional nested
 * Article and two lazily parsed string lists. getImages() and getTags() decode linkContent and
 * tags from JSON through JsonUtils on first call and cache the result. The parcel carries those
 * caches alongside the raw strings, so a restored copy need not parse again. getTime() turns
 * publishTime, held either as epoch milliseconds or as a formatted timestamp, into a display
 * string to the minute. The Parcel constructor and writeToParcel must list fields in exactly the
 * same order.
 */
package com.briterel.aa.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateFormatter;
import unnamed.JsonUtils;
import com.google.gson.reflect.TypeToken;

public class ShareHelper implements Parcelable {

    public String auditStatus, avatar, collectTimes, content, createBy, createTime, headImage, id;
    public int isCollent;
    public boolean isShare;
    public String linkContent, auditStamomentsTypetus, nickname, publishTime, readTimes, roleName;
    public String sign, spreadUser, tags, updateBy, updateTime, url;
    public Article article;
    public int momentsType, shareTimes;
    public String showSign;

    public ShareHelper(Parcel in) {
        auditStatus = in.readString();
        avatar = in.readString();
        collectTimes = in.readString();
        content = in.readString();
        createBy = in.readString();
        createTime = in.readString();
        headImage = in.readString();
        id = in.readString();
        isCollent = in.readInt();
        // isShare travels as one byte, 1 for true and 0 for false, and any non-zero byte reads as
        // true.
        isShare = in.readByte() != 0;
        linkContent = in.readString();
        auditStamomentsTypetus = in.readString();
        nickname = in.readString();
        publishTime = in.readString();
        readTimes = in.readString();
        roleName = in.readString();
        sign = in.readString();
        // shareTimes is read here, between sign and spreadUser, rather than where it is declared.
        // The read order follows writeToParcel, not the field list.
        shareTimes = in.readInt();
        spreadUser = in.readString();
        tags = in.readString();
        updateBy = in.readString();
        updateTime = in.readString();
        url = in.readString();
        // Article's class loader lets the nested Parcelable be recreated. A null article written
        // by writeParcelable comes back as null.
        article = in.readParcelable(Article.class.getClassLoader());
        momentsType = in.readInt();
        showSign = in.readString();
        // The caches come back as written. A cache that was null when written is null again, so
        // the getters will parse it on demand.
        tagsList = in.createStringArrayList();
        imageList = in.createStringArrayList();
    }

    public static final Creator<ShareHelper> CREATOR = new Creator<ShareHelper>() {
        @Override
        public ShareHelper createFromParcel(Parcel in) {
            return new ShareHelper(in);
        }

        @Override
        public ShareHelper[] newArray(int size) {
            return new ShareHelper[size];
        }
    };

    private ArrayList<String> imageList;

    /**
     * Returns the cached list if set. Otherwise it parses linkContent as a JSON array of strings
     * and replaces a null result with an empty list, so later calls skip parsing. The caller gets
     * the cached list itself, so changes to it persist in this object and in its parcel.
     */
    public ArrayList<String> getImages() {
        if (imageList == null) {
            ArrayList<String> arrayList = JsonUtils.getInstance().fromJson(linkContent, new TypeToken<ArrayList<String>>() {
            }.getType());
            imageList = arrayList == null ? new ArrayList<>() : arrayList;
        }
        return imageList;
    }

    private List<String> tagsList;

    /**
     * Uses the same caching as getImages(), but parses the tags string and is typed as
     * List<String>.
     */
    public List<String> getTags() {
        if (tagsList == null) {
            List<String> arrayList = JsonUtils.getInstance().fromJson(tags, new TypeToken<List<String>>() {
            }.getType());
            tagsList = arrayList == null ? new ArrayList<>() : arrayList;
        }
        return tagsList;
    }

    /**
     * First tries publishTime as a count of epoch milliseconds. Any exception, such as
     * NumberFormatException for text containing dashes or spaces, falls through to parsing with
     * the seconds pattern. Either way the result is reformatted without seconds.
     */
    public String getTime() {
        try {
            long aLong = Long.parseLong(publishTime);
            return DateFormatter.format(aLong, "yyyy-MM-dd HH:mm");
        } catch (Exception e) {
            long time = DateFormatter.parseToMillis(publishTime, "yyyy-MM-dd HH:mm:ss");
            return DateFormatter.format(time, "yyyy-MM-dd HH:mm");
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(auditStatus);
        dest.writeString(avatar);
        dest.writeString(collectTimes);
        dest.writeString(content);
        dest.writeString(createBy);
        dest.writeString(createTime);
        dest.writeString(headImage);
        dest.writeString(id);
        dest.writeInt(isCollent);
        dest.writeByte((byte) (isShare ? 1 : 0));
        dest.writeString(linkContent);
        dest.writeString(auditStamomentsTypetus);
        dest.writeString(nickname);
        dest.writeString(publishTime);
        dest.writeString(readTimes);
        dest.writeString(roleName);
        dest.writeString(sign);
        dest.writeInt(shareTimes);
        dest.writeString(spreadUser);
        dest.writeString(tags);
        dest.writeString(updateBy);
        dest.writeString(updateTime);
        dest.writeString(url);
        // The incoming flags are passed on, so the nested Article is written under the same flags.
        dest.writeParcelable(article, flags);
        dest.writeInt(momentsType);
        dest.writeString(showSign);
        // The caches are written last. If getTags() or getImages() was never called, they are
        // written as null.
        dest.writeStringList(tagsList);
        dest.writeStringList(imageList);
    }

    /**
     * Holds six strings, parcelled in declaration order by both the constructor and writeToParcel,
     * which must stay in step.
     */
    public static class Article implements Parcelable {
        public String title, publishTime, id, customReadTimes, coverImg, readTimes;

        public Article(Parcel in) {
            title = in.readString();
            publishTime = in.readString();
            id = in.readString();
            customReadTimes = in.readString();
            coverImg = in.readString();
            readTimes = in.readString();
        }

        public static final Creator<Article> CREATOR = new Creator<Article>() {
            @Override
            public Article createFromParcel(Parcel in) {
                return new Article(in);
            }

            @Override
            public Article[] newArray(int size) {
                return new Article[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(publishTime);
            dest.writeString(id);
            dest.writeString(customReadTimes);
            dest.writeString(coverImg);
            dest.writeString(readTimes);
        }
    }

}
