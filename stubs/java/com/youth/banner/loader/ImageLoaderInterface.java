package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the youth banner library (1.4 API), which is not served: makes the view of one
 * banner page and shows an image (a URL, a file, a resource id...) in it.
 */
public interface ImageLoaderInterface<T extends View> {
    void displayImage(Context context, Object path, T view);

    T createImageView(Context context);
}
