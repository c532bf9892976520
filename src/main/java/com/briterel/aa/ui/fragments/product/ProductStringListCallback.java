/*
 * Request callback for a list of strings that ignores successful results and leaves failures to
 * the base class handling.
 */
package com.briterel.aa.ui.fragments.product;

import com.briterel.aa.http.RequestCallback;

import java.util.List;

class ProductStringListCallback extends RequestCallback<List<String>> {

    @Override
    public void onSuccess(List<String> list) {
    }

    @Override
    public void onFailure(int code, int subCode, String errMsg, String wholeErr) {
        super.onFailure(code, subCode, errMsg, wholeErr);
    }
}
