/*
 * Drives the load-more cycle of BaseRecyclerAdapter through one long scenario on a real
 * RecyclerView. A one-element array counts each request the listener receives, and settle() idles
 * the looper for 100 ms after every step so binding and posted work run. The steps check one
 * request per page, the failure row and its tap to retry, the next page after completion, the end
 * row, and a fresh start when setNewData replaces the list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerAdapterTest {

    /**
     * A minimal subclass that writes each string into text1 of the platform's simple_list_item_1
     * layout.
     */
    static class Rows extends BaseRecyclerAdapter<String, RecyclerViewHolder> {
        Rows() {
            super(android.R.layout.simple_list_item_1);
        }

        @Override
        protected void convert(RecyclerViewHolder helper, String item) {
            helper.setText(android.R.id.text1, item);
        }
    }

    private static void settle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static String loadMoreRow(RecyclerView list, int position) {
        // Assumes the view at that position is itself a TextView, which is how the load-more row's
        // text is read.
        return ((TextView) list.getLayoutManager().findViewByPosition(position)).getText().toString();
    }

    @Test
    public void loadMoreAsksOncePerPageRetriesAfterAFailureAndStopsAtTheEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // 2000 px of height fits all rows and the load-more row, so binding the load-more row
        // happens without scrolling.
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 2000));
        Rows adapter = new Rows();
        int[] asked = {0};
        list.setAdapter(adapter);
        adapter.setOnLoadMoreListener(() -> asked[0]++, list);
        adapter.setNewData(new ArrayList<>(Arrays.asList("a", "b", "c")));
        settle();
        // With items a, b and c, the load-more row sits at position 3, and binding it makes the
        // first request.
        assertEquals("the load-more row came into view", 1, asked[0]);

        adapter.notifyDataSetChanged();
        settle();
        assertEquals("no second request while one is under way", 1, asked[0]);

        adapter.loadMoreFail();
        settle();
        assertEquals("加载失败，点击重试", loadMoreRow(list, 3));
        assertEquals(1, asked[0]);
        // Tapping the failed row is the only way a new request comes while in the failed state.
        list.getLayoutManager().findViewByPosition(3).performClick();
        settle();
        assertEquals("tapping the failed row asks again", 2, asked[0]);

        // Adding d moves the load-more row to position 4, and loadMoreComplete lets it ask for the
        // next page, so the count goes 2 → 3.
        adapter.addData(Arrays.asList("d"));
        adapter.loadMoreComplete();
        settle();
        assertEquals("the next page is asked for", 3, asked[0]);

        adapter.loadMoreEnd();
        settle();
        assertEquals("没有更多了", loadMoreRow(list, 4));
        adapter.notifyDataSetChanged();
        settle();
        assertEquals("nothing is asked after the end", 3, asked[0]);

        adapter.setNewData(new ArrayList<>(Arrays.asList("x", "y")));
        settle();
        assertEquals("new data starts load more over", 4, asked[0]);
        adapter.loadMoreEnd(true);
        settle();
        // loadMoreEnd(true) leaves out the end row, so the count is just the two items x and y.
        assertEquals("the end row can go away", 2, adapter.getItemCount());
    }
}
