/*
 * Turns a list of category groups into section heads for the category filter and publishes them to
 * the fragment's view model, or publishes null on failure. The fragment field must be set before a
 * response arrives, because both handlers read it.
 */
package com.briterel.aa.ui.fragments.product;

import com.briterel.aa.entry.ProductFilterTag;
import com.briterel.aa.http.RequestCallback;

import java.util.List;

import unnamed.FilterTagData;

class ProductFilterCallback extends RequestCallback<List<ProductFilterTag>> {

    public ProductFragment fragment;

    @Override
    public void onSuccess(List<ProductFilterTag> list) {
        final FilterTagData tag = new FilterTagData();
        for (int index = 0; index < list.size(); ++index) {
            final ProductFilterTag tagHead = new ProductFilterTag(true, "");
            tagHead.name = list.get(index).name;
            tagHead.sectionGroupIndex = index;
            for (final ProductFilterTag child : list.get(index).tagList) {
                // Children whose id is already in the fragment's selected supply ids are marked
                // chosen, so the rebuilt tags keep that choice.
                if (fragment.selectedSupplyIds.contains(child.id)) {
                    child.isChoose = true;
                }
                child.sectionGroupIndex = index;
                child.header = tagHead.name;
            }
            tagHead.tagList.addAll(list.get(index).tagList);
            tag.tags.add(tagHead);
        }
        fragment.viewModel.categoryTags.setValue(tag);
    }

    @Override
    public void onFailure(int code, int subCode, String errMsg, String wholeErr) {
        super.onFailure(code, subCode, errMsg, wholeErr);
        fragment.viewModel.categoryTags.setValue(null);
    }
}
