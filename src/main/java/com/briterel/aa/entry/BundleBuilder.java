/*
 * Fluent wrapper around one Bundle: each put call stores into it and returns this for chaining.
 * toBundle returns that same instance, not a copy, so later puts, or changes through the public
 * bundle field, still alter it.
 */
package com.briterel.aa.entry;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

public class BundleBuilder {
    public Bundle bundle;
    public BundleBuilder(){
        bundle = new Bundle();
    }
    public BundleBuilder putParcelableArrayList(String key, ArrayList<? extends Parcelable> values){
        bundle.putParcelableArrayList(key,values);
        return this;
    }
    public BundleBuilder putString(String key, String values){
        bundle.putString(key,values);
        return this;
    }
    public BundleBuilder putInt(String key, int value){
        bundle.putInt(key,value);
        return this;
    }
    public BundleBuilder putParcelable(String key, Parcelable value){
        bundle.putParcelable(key,value);
        return this;
    }
    public Bundle toBundle(){
        return bundle;
    }
}
