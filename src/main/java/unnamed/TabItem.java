package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One tab of the com.briterel.tab framework: either a leaf that names the fragment class shown for
 * it (with its arguments), or a group with sub tabs shown one layer deeper. The data is what the
 * tab shows (a String title is drawn by the default tab views) and also serves as its tag. The
 * fragment class is parcelled by name, so the tab list survives in a Bundle.
 */
public class TabItem implements Parcelable {
    public final Object data;
    public final Class<?> fragmentClass;
    public final Bundle args;
    public final ArrayList<TabItem> subTabs;

    public TabItem(Object data, Class<?> fragmentClass, Bundle args) {
        this.data = data;
        this.fragmentClass = fragmentClass;
        this.args = args;
        this.subTabs = null;
    }

    public TabItem(Object data, ArrayList<TabItem> subTabs) {
        this.data = data;
        this.fragmentClass = null;
        this.args = null;
        this.subTabs = subTabs;
    }

    protected TabItem(Parcel in) {
        ClassLoader loader = TabItem.class.getClassLoader();
        data = in.readValue(loader);
        String className = in.readString();
        Class<?> clazz = null;
        if (className != null) {
            try {
                clazz = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Tab fragment class not found: " + className, e);
            }
        }
        fragmentClass = clazz;
        args = in.readBundle(loader);
        ArrayList<TabItem> list = null;
        if (in.readInt() == 1) {
            list = in.createTypedArrayList(CREATOR);
        }
        subTabs = list;
    }

    public Object getData() {
        return data;
    }

    public Object getTitle() {
        return data;
    }

    public Object getTag() {
        return data;
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }

    public Bundle getArgs() {
        return args;
    }

    public ArrayList<TabItem> getSubTabs() {
        return subTabs;
    }

    public ArrayList<TabItem> getChildren() {
        return subTabs;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(data);
        dest.writeString(fragmentClass == null ? null : fragmentClass.getName());
        dest.writeBundle(args);
        if (subTabs == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeTypedList(subTabs);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TabItem> CREATOR = new Creator<TabItem>() {
        @Override
        public TabItem createFromParcel(Parcel in) {
            return new TabItem(in);
        }

        @Override
        public TabItem[] newArray(int size) {
            return new TabItem[size];
        }
    };
}
