/*
 * Screen whose binding-provided RecyclerView gets a CorpSelectedAdapter of String items drawn with
 * the item_corp_selected layout. No list is passed to the adapter here, and convert writes nothing
 * into a row.
 */
package com.briterel.aa.ui.activities;

import android.os.Bundle;

import com.briterel.aa.ui.ViewBindingActivity;

import unnamed.ActivityCorpSelectedBinding;
import unnamed.BaseRecyclerAdapter;
import unnamed.LayoutIds;
import unnamed.RecyclerViewHolder;

public class CorpSelectedActivity extends ViewBindingActivity<ActivityCorpSelectedBinding> {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // The adapter is set on every onCreate, with its row layout fixed by the constructor.
        getBinding().recyclerView.setAdapter(new CorpSelectedAdapter());
    }

    class CorpSelectedAdapter extends BaseRecyclerAdapter<String, RecyclerViewHolder> {

        public CorpSelectedAdapter() {
            super(LayoutIds.item_corp_selected);
        }

        @Override
        public void convert(RecyclerViewHolder helper, String item) {

        }
    }
}
