package com.briterel.aa.entry;

import unnamed.BaseResponse;
import com.google.gson.annotations.SerializedName;
import unnamed.ParentHelper;

/**
 * 平台返回数据的通用包装
 */
public class BCD<T> extends BaseResponse {
    // 返回参数中 "data" 字段解析为这个主体
    @SerializedName(value = "data")
    public T data;

    /**
     * Returns the msg field inherited from BaseResponse.
     */
    public String getMessage() {
        return msg;
    }

    @Override
    public void setParent(Object parent) {
        ParentHelper.attachParent(this, parent);
    }
}
