/*
 * Wraps an upload reply whose "data" list holds one entry per uploaded file, each giving a wwwurl.
 * check() also needs at least one entry, so the getters should be used only after it passes.
 */
package com.briterel.aa.entry;

import java.util.List;

import unnamed.BaseResponse;
import com.google.gson.annotations.SerializedName;
import unnamed.ParentHelper;

public class UploadFile extends BaseResponse {

    @SerializedName("data")
    private List<Result> data;

    @Override
    public boolean check() {
        return super.check() && data != null && data.size() > 0;
    }

    public String getUrl() {
        return data.get(0).wwwurl;
    }

    public int size() {
        return data.size();
    }

    /**
     * index must be in 0..size()-1; getUrl() does the same lookup at index 0.
     */
    public String getUrl(int index) {
        return data.get(index).wwwurl;
    }

    public static class Result {
        private String wwwurl;
    }

    @Override
    public void setParent(Object parent) {
        ParentHelper.attachParent(this, parent);
    }
}
