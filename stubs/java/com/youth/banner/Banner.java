package com.youth.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the youth banner library (1.4 API: com.youth.banner:banner), which is not served.
 * A small working banner: pages of images shown through an {@link ImageLoaderInterface}, a row of
 * dots at the bottom, a click listener told the page's position, a page change listener, and
 * auto play (every 3 s, wrapping to the first page) while attached and more than one page is set.
 * The bottom bar and the dot row carry the app's ids "bannerBottomLayout" and "banner_indicator"
 * when the app declares them, as the app's layouts expect.
 */
public class Banner extends FrameLayout {

    /** {@link #setIndicatorGravity}: no dots. */
    public static final int INDICATOR_NONE = 0;
    /** {@link #setIndicatorGravity}: dots centred at the bottom. */
    public static final int INDICATOR_CENTER = 1;

    private static final long DELAY_MS = 3000;

    private final ViewPager pager;
    private final LinearLayout bottomLayout;
    private final LinearLayout indicator;
    private final List<Object> images = new ArrayList<>();
    private final Pages pages = new Pages();
    private ImageLoaderInterface<View> imageLoader;
    private OnBannerListener bannerListener;
    private ViewPager.OnPageChangeListener pageListener;
    private int indicatorGravity = INDICATOR_CENTER;
    private boolean autoPlay = true;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) {
                // Auto play here goes from the last page back to page 0 by scrolling across every
                // page in between. The library instead pads its pager with a copy page at each
                // end, so its loop carries on without that jump back.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % images.size(), true);
                postDelayed(this, DELAY_MS);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        pager.setAdapter(pages);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        bottomLayout = new LinearLayout(context);
        bottomLayout.setId(appId("bannerBottomLayout"));
        bottomLayout.setGravity(Gravity.CENTER);
        int pad = dp(8);
        bottomLayout.setPadding(pad, pad, pad, pad);
        indicator = new LinearLayout(context);
        indicator.setId(appId("banner_indicator"));
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        indicator.setGravity(Gravity.CENTER);
        indicator.setPadding(0, dp(2), 0, dp(2));
        bottomLayout.addView(indicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(bottomLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageListener != null) pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                selectDot(position);
                if (pageListener != null) pageListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageListener != null) pageListener.onPageScrollStateChanged(state);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public Banner setImageLoader(ImageLoaderInterface<? extends View> loader) {
        this.imageLoader = (ImageLoaderInterface<View>) loader;
        return this;
    }

    /** {@link #INDICATOR_NONE} hides the dots, {@link #INDICATOR_CENTER} centres them. */
    public Banner setIndicatorGravity(int gravity) {
        this.indicatorGravity = gravity;
        bottomLayout.setVisibility(gravity == INDICATOR_NONE ? GONE : VISIBLE);
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.bannerListener = listener;
        return this;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    /** Shows these images from the first page on. */
    public void update(List<?> imageUrls) {
        stopAutoPlay();
        images.clear();
        if (imageUrls != null) {
            images.addAll(imageUrls);
        }
        pages.notifyDataSetChanged();
        buildDots();
        if (!images.isEmpty()) {
            pager.setCurrentItem(0, false);
            selectDot(0);
        }
        startAutoPlay();
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    public void startAutoPlay() {
        removeCallbacks(next);
        if (autoPlay && images.size() > 1 && isAttachedToWindow()) {
            postDelayed(next, DELAY_MS);
        }
    }

    public void stopAutoPlay() {
        removeCallbacks(next);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    private void buildDots() {
        indicator.removeAllViews();
        if (images.size() < 2) {
            return;
        }
        for (int i = 0; i < images.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            indicator.addView(dot, lp);
        }
        bottomLayout.setVisibility(indicatorGravity == INDICATOR_NONE ? GONE : VISIBLE);
    }

    private void selectDot(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable shape = (GradientDrawable) indicator.getChildAt(i).getBackground();
            shape.setColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
        }
    }

    private int appId(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (imageLoader != null) {
                view = imageLoader.createImageView(getContext());
                imageLoader.displayImage(getContext(), images.get(position), view);
            } else {
                view = new View(getContext());
            }
            view.setOnClickListener(v -> {
                if (bannerListener != null) {
                    bannerListener.onBannerClick(position);
                }
            });
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt after update().
            return POSITION_NONE;
        }
    }
}
