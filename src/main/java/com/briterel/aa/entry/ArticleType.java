package com.briterel.aa.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One column of the article tree (/api/introduction/colum/tree): its id, name and type ("6" is the
 * classroom of videos), and the sub-columns shown as a bar above its list.
 */
public class ArticleType {
    private String id;
    private String name;
    private String type;
    private ArrayList<ChildrenBean> children;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public ArrayList<ChildrenBean> getChildren() {
        return children;
    }

    /**
     * A sub-column. It travels to the column's page in the arguments, so it is Parcelable.
     */
    public static class ChildrenBean implements Parcelable {
        private String id;
        private String name;
        private String code;

        public ChildrenBean() {
        }

        protected ChildrenBean(Parcel in) {
            id = in.readString();
            name = in.readString();
            code = in.readString();
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(code);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ChildrenBean> CREATOR = new Creator<ChildrenBean>() {
            @Override
            public ChildrenBean createFromParcel(Parcel in) {
                return new ChildrenBean(in);
            }

            @Override
            public ChildrenBean[] newArray(int size) {
                return new ChildrenBean[size];
            }
        };
    }
}
