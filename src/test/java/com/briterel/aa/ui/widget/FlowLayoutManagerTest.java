/*
 * Checks three flow layout managers against the same small list. A helper builds a RecyclerView
 * inside a set-up Activity, binds plain views of fixed width and given heights, and lets layout
 * run by idling the main looper. Each test loops over all three managers and names the class in
 * the assertion message, so a failure shows which manager broke. One test checks where a wrapped
 * row starts; the other checks that emptying the adapter removes every child view.
 */
package com.briterel.aa.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The flow layouts of the search screens' keyword lists (history, popular products). */
@RunWith(RobolectricTestRunner.class)
public class FlowLayoutManagerTest {

    /** Items of the given heights, each 100 px wide, in a list 250 px wide: two to a row. */
    private static RecyclerView list(RecyclerView.LayoutManager layout, List<Integer> heights) {
        // setup() takes the activity through create, start and resume, so the content view set
        // below gets a window and is laid out once the looper runs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(layout);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Sizes are set at bind time, so every manager measures items 100 px wide. In the
                // 250 px list, 100 + 100 = 200 fits on one row, but a third item would need 300,
                // so it wraps.
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(100, heights.get(position)));
            }

            @Override
            public int getItemCount() {
                return heights.size();
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(250, 400));
        // The layout pass is posted, so it only runs here; without this, findViewByPosition and
        // getChildCount would see no children.
        ShadowLooper.idleMainLooper();
        return list;
    }

    private static List<RecyclerView.LayoutManager> layouts(Activity context) {
        return Arrays.asList(new AutoLineLayoutManager(context), new AutoLineLayoutManagerTwo(context),
                new AutoLineLayoutManagerThree(context));
    }

    @Test
    public void aRowStartsBelowTheTallestItemOfTheRowAbove() {
        // This activity is never set up, because it only serves as the Context for the managers'
        // constructors.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        for (RecyclerView.LayoutManager layout : layouts(context)) {
            list(layout, Arrays.asList(80, 40, 40));
            // Items 0 (80 px) and 1 (40 px) share the first row and item 2 wraps. Its top must be
            // 80, the taller of the two, rather than 40, the height of the item just before it.
            assertEquals(layout.getClass().getSimpleName(), 80, layout.findViewByPosition(2).getTop());
        }
    }

    @Test
    public void emptyingTheListRemovesItsViews() {
        Activity context = Robolectric.buildActivity(Activity.class).get();
        for (RecyclerView.LayoutManager layout : layouts(context)) {
            // The adapter reads this same list, so it must be a mutable ArrayList; the list from
            // Arrays.asList would throw on clear().
            List<Integer> heights = new ArrayList<>(Arrays.asList(40, 40, 40));
            RecyclerView list = list(layout, heights);
            assertEquals(3, list.getChildCount());
            heights.clear();
            list.getAdapter().notifyDataSetChanged();
            // notifyDataSetChanged only requests a layout, and the child count changes only after
            // the looper runs it.
            ShadowLooper.idleMainLooper();
            assertEquals(layout.getClass().getSimpleName(), 0, list.getChildCount());
        }
    }
}
