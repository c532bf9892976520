package com.briterel.aa.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the share helper (朋友圈助手): one node of the two-level tab tree that
 * /api/assistants/typeList (and its collect and search variants) returns. It travels as a tab's
 * data and as the "tab" argument of its page.
 */
public class ShareHelperTab implements Parcelable, Cloneable {
    public String id, name, platCode;
    public List<ShareHelperTab> children;

    public ShareHelperTab() {
    }

    public ShareHelperTab(Parcel in) {
        id = in.readString();
        name = in.readString();
        platCode = in.readString();
        children = in.createTypedArrayList(CREATOR);
    }

    public static final Creator<ShareHelperTab> CREATOR = new Creator<ShareHelperTab>() {
        @Override
        public ShareHelperTab createFromParcel(Parcel in) {
            return new ShareHelperTab(in);
        }

        @Override
        public ShareHelperTab[] newArray(int size) {
            return new ShareHelperTab[size];
        }
    };

    /**
     * A copy whose name may be changed (the "全部" child) without renaming this tab; the children
     * list is copied too.
     */
    @Override
    public ShareHelperTab clone() {
        try {
            ShareHelperTab copy = (ShareHelperTab) super.clone();
            copy.children = children == null ? null : new ArrayList<>(children);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(platCode);
        dest.writeTypedList(children);
    }
}
