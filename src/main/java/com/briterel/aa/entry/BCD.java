package com.briterel.aa.entry;

import unnamed.BaseResult;
import unnamed.JsonKey;
import unnamed.ParentBinder;

/**
 * 平台返回数据的通用包装
 */
public class BCD<T> extends BaseResult {
    // 返回参数中 "data" 字段解析为这个主体
    @JsonKey(value = "data")
    public T data;

    /**
     * Returns the msg field inherited from BaseResult.
     */
    public String getMessage() {
        return msg;
    }

    @Override
    public void setParent(Object parent) {
        ParentBinder.bind(this, parent);
    }
}
