package com.welvavan.sdk.framework.base.widget.pager;

import android.support.v4.app.Fragment;

/**
 * A page of a pager; the host calls onSelected once the page has become current.
 */
public class PagerFragment extends Fragment {

    public PagerFragment() {
    }

    /**
     * @param fromItem index of the previously current page
     */
    public void onSelected(int fromItem) {
    }
}
