/*
 * Turns list scroll callbacks into page requests. It counts the data rows, notices when new rows
 * have arrived, and calls onLoadMore with the next page number once the last visible row comes
 * within five rows of the end. The loading flag, the page counter and the last row count are its
 * only state, and a drop in the row count resets them.
 */
package com.telrirex.vote.utils;

import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Asks for the next page once the user scrolls near the end of the loaded rows. The caller loads
 * the first page itself; after each request no further call comes until the number of rows grows.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    /**
     * How many rows from the end the next page is requested.
     */
    private int visibleThreshold = 5;
    /**
     * Counts pages that have arrived; the first arrival makes it 1, so the first onLoadMore asks
     * for page 2.
     */
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    // Starts true: the first page is on its way from the caller.
    private boolean loading = true;

    /**
     * Loads the given page. Returns true if a request was started, so no further call comes until
     * more rows arrive.
     */
    public abstract boolean onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Rows of the adapter, without header or footer items and grid place holders.
        int rows = totalItemCount;
        ListAdapter adapter = view.getAdapter();
        if (adapter instanceof WrapperListAdapter) {
            ListAdapter wrapped = ((WrapperListAdapter) adapter).getWrappedAdapter();
            rows = wrapped == null ? 0 : wrapped.getCount();
        }
        // Example: when a list is refilled from 40 rows to 20, the state resets here, and the next
        // step in the same call counts the 20 rows as page 1.
        if (rows < previousTotalItemCount) {
            // The list was cleared or refilled: start over and wait for rows.
            currentPage = 0;
            previousTotalItemCount = 0;
            loading = true;
        }
        if (loading && rows > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = rows;
            currentPage++;
        }
        // The end test uses totalItemCount, which includes headers and footers, while onLoadMore
        // gets only data rows. With 20 rows, the first visible item at 10 and 6 items visible, 10
        // + 6 + 5 = 21 is at least 20, so page 2 is requested. A false return leaves loading off,
        // so the next scroll asks again.
        if (!loading && rows > 0 && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = onLoadMore(currentPage + 1, rows);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
