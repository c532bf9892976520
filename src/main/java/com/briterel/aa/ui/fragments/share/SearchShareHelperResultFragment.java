/*
 * Result page of the share-helper search. It reads the query from the parent ListParamsProvider,
 * loads the list only for a non-empty query, and highlights every case-insensitive match of the
 * query in each item's content text. Whenever items are added, the query is pushed into the search
 * history through SearchShareHelperFragment.saveSearchHistory.
 */
package com.briterel.aa.ui.fragments.share;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briterel.aa.adapter.ShareHelperAdapter;
import com.briterel.aa.entry.ShareHelper;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.IdRes;
import unnamed.InitialLoad;
import unnamed.RecyclerViewHolder;
import unnamed.ListParamsProvider;
import androidx.activity.result.ActivityResultCaller;

public class SearchShareHelperResultFragment extends ShareHelperFragment {

    /**
     * Built from keyword in loadList. A null value turns highlighting off in the adapter.
     */
    public Pattern searchPattern;
    public String keyword;

    @Override
    public ShareHelperAdapter createAdapter() {
        return new SearchResultAdapter(this, getBinding().recyclerView);
    }

    @InitialLoad
    @Override
    public void loadList() {
        // Nothing loads without a parent provider. The query is element 1 of getArgs, and an empty
        // query clears the pattern and skips super.loadList.
        ListParamsProvider refresher = findParentProvider();
        if (refresher == null) {
            return;
        }
        Object[] state = (Object[]) refresher.getArgs();
        keyword = (String) state[1];
        if (TextUtils.isEmpty(keyword)) {
            searchPattern = null;
            return;
        }
        searchPattern = compileSearchPattern(keyword);

        super.loadList();
    }

    public static Pattern compileSearchPattern(String keyword) {
        return keyword != null ? Pattern.compile(escapeRegex(keyword), Pattern.CASE_INSENSITIVE) : null;
    }

    public static String escapeRegex(String source) {
        if (source == null) return null;

        // The backslash is escaped first so that the backslashes added for the other characters
        // are not doubled again. For example, a.b becomes a\.b and then matches only the literal
        // text.
        return source.replace("\\", "\\\\")
                .replace("*", "\\*")
                .replace(".", "\\.")
                .replace("?", "\\?")
                .replace("+", "\\+")
                .replace("$", "\\$")
                .replace("^", "\\^")
                .replace("[", "\\[")
                .replace("]", "\\]")
                .replace("(", "\\(")
                .replace(")", "\\)")
                .replace("{", "\\{")
                .replace("}", "\\}")
                .replace("|", "\\|")
                .replace("/", "\\/");
    }

    public class SearchResultAdapter extends ShareHelperAdapter {
        public SearchResultAdapter(ActivityResultCaller host, RecyclerView rv) {
            super(host, rv);
        }

        @Override
        public void convert(RecyclerViewHolder holder, Object item) {
            // The base adapter fills the row first. Then each match of searchPattern in the
            // content text is coloured orange, and the edit button is wired to shareByType with
            // the row's adapter position.
            super.convert(holder, item);

            TextView tvTitle = holder.getView(IdRes.tv_share_helper_content);
            if (searchPattern != null) {
                String title = tvTitle.getText().toString();
                SpannableStringBuilder builder = new SpannableStringBuilder(title);
                Matcher matcher = searchPattern.matcher(title);
                while (matcher.find()) {
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8700")), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tvTitle.setText(builder);
            }

            holder.getView(IdRes.tv_share_helper_edit).setOnClickListener(view -> onItemClickHelper(item, holder, view));
        }

        private void onItemClickHelper(Object item, RecyclerViewHolder holder, View view) {
            shareByType((ShareHelper) item, holder.getAdapterPosition());
        }

        @Override
        public void addData(Collection<?> items) {
            // Each call with a non-empty keyword saves it to history, so a query is recorded only
            // once results are added to the list.
            super.addData(items);

            if (!TextUtils.isEmpty(keyword)) {
                SearchShareHelperFragment.saveSearchHistory(SearchShareHelperResultFragment.this.getContext(), keyword);
            }
        }
    }
}
