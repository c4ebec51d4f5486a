/*
 * Shows a web page in a WebHeader view added to the fragment's layout. The URL and title come
 * first from the arguments, then from the host activity's intent, then from saved state. Resume,
 * pause and view teardown are passed on to the WebHeader, which exists only between onCreateView
 * and onDestroyView. Only the URL is written to saved state.
 */
package com.welvavan.sdk.login.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.log.HLog;

public class WebFragment
        extends Fragment
{
    private static final String TAG = "WebFragment";

    public static final String KEY_URL = "KEY_URL";

    public static final String KEY_TITLE = "KEY_TITLE";

    private WebFragment mSelf;

    public LinearLayout mLayout;

    public WebHeader mWebHeader;

    private String mUrl;

    private String mTitle;

    /**
     * Sets only KEY_URL, so the title stays null unless a host also supplies KEY_TITLE.
     */
    public static WebFragment newInstance(String url)
    {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
        {
            mUrl = args.getString(KEY_URL);
            mTitle = args.getString(KEY_TITLE);
        }
        mSelf = this;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {

        int fragment_containerId = HResources.layout("hlx_fragment_web");
        int detail_rootId = HResources.id("detail_root");
        View view = inflater.inflate(fragment_containerId, container, false);

        setHasOptionsMenu(true);

        // Arguments win. The intent is read only on a fresh start, and saved state only after
        // recreation, in both cases only when the arguments gave no URL.
        if (null == mUrl)
        {
            if (savedInstanceState == null)
            {
                mUrl = getActivity().getIntent().getStringExtra(KEY_URL);
                mTitle = getActivity().getIntent().getStringExtra(KEY_TITLE);
            }
            else
            {
                // onSaveInstanceState never writes KEY_TITLE, so the title is null on this path.
                mUrl = savedInstanceState.getString(KEY_URL);
                mTitle = savedInstanceState.getString(KEY_TITLE);
            }
        }

        HLog.debug(TAG, "mUrl is %s", mUrl);

        mLayout = (LinearLayout) view.findViewById(detail_rootId);
        mWebHeader = new WebHeader(getActivity());
        LinearLayout.LayoutParams matchParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Match-parent params make the WebHeader fill the detail_root layout.
        mLayout.addView(mWebHeader, matchParams);
        mWebHeader.loadUrl(mUrl);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // mWebHeader is created in onCreateView, which runs before onResume, so it is set by this
        // point.
        mWebHeader.resume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mWebHeader.pause();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Releases the WebHeader together with the view; a later onCreateView builds a new one.
        mWebHeader.recycle();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Keeps the URL chosen in onCreateView so the saved-state branch there can restore it
        // after recreation.
        outState.putString(KEY_URL, mUrl);
    }

}
