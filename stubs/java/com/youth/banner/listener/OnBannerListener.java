package com.youth.banner.listener;

/**
 * Stand-in for the youth banner library (1.4 API), which is not served: the click listener of
 * {@link com.youth.banner.Banner}, told the position of the tapped page.
 */
public interface OnBannerListener {
    void onBannerClick(int position);
}
