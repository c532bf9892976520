/*
 * Full-screen image pager. show drops the null slots from the URL array, works out where the
 * requested image lands in what remains, and starts the activity with both. onCreate feeds that
 * list to a ViewPager2 whose pages load images through ImageLoader, and keeps the n/m caption in
 * step with the page shown.
 */
package com.briterel.aa.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.briterel.aa.R;
import com.briterel.aa.ui.BaseActivity;

import java.util.ArrayList;

import unnamed.ImageLoader;

/**
 * Full-screen viewer of a post's images: one per page, swiped, "n/m" below; a tap closes it.
 */
public class ShowGalleryActivity extends BaseActivity {

    /**
     * Opens the viewer on the image at position. urls and views run in parallel; a null slot (a
     * hidden view) is left out.
     */
    public static void show(Activity activity, ImageView[] views, int position, String[] urls) {
        ArrayList<String> list = new ArrayList<>();
        int start = 0;
        // Example: urls {a, null, c} and position 2 give list [a, c] and start 1. If
        // urls[position] is null, start stays 0 and the viewer opens on the first image.
        for (int i = 0; i < urls.length; i++) {
            if (urls[i] == null) {
                continue;
            }
            if (i == position) {
                start = list.size();
            }
            list.add(urls[i]);
        }
        Intent intent = new Intent(activity, ShowGalleryActivity.class);
        intent.putStringArrayListExtra("urls", list);
        intent.putExtra("position", start);
        activity.startActivity(intent);
    }

    public ArrayList<String> urls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_gallery);
        urls = getIntent().getStringArrayListExtra("urls");
        // A launch without the extra gets an empty pager rather than a null list.
        if (urls == null) {
            urls = new ArrayList<>();
        }
        ViewPager2 pager = findViewById(R.id.galleryPager);
        TextView indicator = findViewById(R.id.galleryIndicator);
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_image, parent, false);
                // Tapping any page closes the viewer.
                view.setOnClickListener(v -> finish());
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ImageLoader.loadDefault(ShowGalleryActivity.this, urls.get(position), (ImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                return urls.size();
            }
        });
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the first page reads 1/m.
                indicator.setText((position + 1) + "/" + urls.size());
            }
        });
        // false jumps straight to the start page without a scroll animation.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0), false);
        // Set here as well so the caption is filled in from the start, before any page change is
        // reported.
        indicator.setText((pager.getCurrentItem() + 1) + "/" + urls.size());
    }
}
