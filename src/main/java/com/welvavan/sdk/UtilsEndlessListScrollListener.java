package com.welvavan.sdk;

import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Asks for the next page when a list is scrolled to its last item. Only one load is pending at a
 * time, and a load finishes with onLoadComplete. A list whose item count did not change since the
 * last load is not paged again until the user scrolls it by hand, so a page that brings nothing
 * new does not set off endless requests.
 */
public class UtilsEndlessListScrollListener implements AbsListView.OnScrollListener {

    public interface EndlessListener {
        void onLoadData();

        boolean shouldLoadData();
    }

    private EndlessListener mListener;
    private boolean mLoading;
    private int mLoadedAtCount = -1;

    /**
     * @param listView the list this listener is set on
     */
    public UtilsEndlessListScrollListener(ListView listView) {
    }

    public void setListener(EndlessListener listener) {
        mListener = listener;
    }

    public void onLoadComplete() {
        mLoading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            mLoadedAtCount = -1;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mListener == null || mLoading || totalItemCount == 0 || totalItemCount == mLoadedAtCount
                || firstVisibleItem + visibleItemCount < totalItemCount) {
            return;
        }
        if (mListener.shouldLoadData()) {
            mLoading = true;
            mLoadedAtCount = totalItemCount;
            mListener.onLoadData();
        }
    }
}
