/*
 * A dialog that lists notices or system messages page by page, with a detail pane over the list.
 * onCreate inflates the views, wires close and back, and hands rows an adapter callback that fills
 * the detail pane. It also sets an endless scroll listener that asks HttpMgr for the next page of
 * the dialog's type, starting at mData.start. Pages and load results come in from outside through
 * setData, onLoadComplete and the empty-tip methods. These touch views and the listener made in
 * onCreate, so callers can check isInit first.
 */
package com.welvavan.sdk.floatview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.sdk.UtilsEndlessListScrollListener;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.login.HttpMgr;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Paged list of notices (type 0) or system messages (type 1) with a detail pane. Pages come in
 * through setData; mData.start is the next offset and mData.more tells whether more pages exist.
 */
public class HlxNoticeDialog extends Dialog {
    /**
     * The count asked for in each request, of either type.
     */
    private static final int PAGE_SIZE = 20;
    private Context mContext;
    /**
     * 0 asks for notices; any other value asks for system messages.
     */
    private int mType;
    /**
     * Null until the first setData, and while it is null the list never pages by itself.
     */
    private NoticeList mData;
    private NoticeAdapter mAdapter;
    private ListView mListView;
    private TextView mTvEmptyTip, mBack, mNoticeTitle, mNoticeTime, mNoticeText;
    private View mNoticeDetail;
    private UtilsEndlessListScrollListener mEndlessListener;
    private boolean mIsInit = false;

    public HlxNoticeDialog(Context context, int themeResId, int type) {
        super(context, themeResId);
        mContext = context;
        mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent; setContentView below attaches it as the dialog's content.
        View view = LayoutInflater.from(mContext).inflate(HResources.layout("hlx_dialog_notice"), null, false);
        mTvEmptyTip = view.findViewById(HResources.id("tv_empty_tip"));
        mListView = view.findViewById(HResources.id("list_view"));
        mNoticeDetail = view.findViewById(HResources.id("ll_notice_detail"));
        mNoticeTitle = view.findViewById(HResources.id("tv_notice_title"));
        mNoticeTime = view.findViewById(HResources.id("tv_notice_time"));
        mNoticeText = view.findViewById(HResources.id("tv_notice_text"));
        mBack = view.findViewById(HResources.id("back"));
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDetail();
            }
        });
        view.findViewById(HResources.id("iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The adapter starts with no rows; rows arrive through setData.
        mAdapter = new NoticeAdapter(mContext, null, new NoticeAdapter.NoticeCallback() {
            @Override
            public void showDetail(NoticeList.NoticeListBean bean) {
                mNoticeTitle.setText(bean.title);
                // createTime is in seconds and Date takes milliseconds: a createTime of 60 becomes
                // 60000. The result is formatted in the default locale and time zone.
                mNoticeTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(bean.createTime * 1000)));
                mNoticeText.setText(bean.content);
                mNoticeDetail.setVisibility(View.VISIBLE);
                mBack.setVisibility(View.VISIBLE);
            }
        }, mType);
        mListView.setAdapter(mAdapter);
        mEndlessListener = new UtilsEndlessListScrollListener(mListView);
        mEndlessListener.setListener(new UtilsEndlessListScrollListener.EndlessListener() {
            @Override
            public void onLoadData() {
                // start is the next offset reported by the page last given to setData.
                int start = mData == null ? 0 : mData.start;
                if (mType == 0) {
                    HttpMgr.getInstance().getNoticeList(start, PAGE_SIZE);
                } else {
                    HttpMgr.getInstance().getSysMsgList(start, PAGE_SIZE);
                }
            }

            @Override
            public boolean shouldLoadData() {
                // No page has arrived yet. Refusing here keeps the list from paging, so the first
                // page must come through setData from elsewhere.
                if (mData == null) {
                    mEndlessListener.onLoadComplete();
                    return false;
                }
                // Another page is fetched only while the last page reported more greater than 0.
                return mData.more > 0;
            }
        });
        mListView.setOnScrollListener(mEndlessListener);
        setContentView(view);
        // Set last, so isInit turns true only once every view and the listener exist.
        mIsInit = true;
    }

    private void hideDetail() {
        mNoticeDetail.setVisibility(View.GONE);
        mBack.setVisibility(View.GONE);
        // Redraws the rows so a dot cleared by reading disappears.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void show() {
        super.show();
        // Dialog.show runs onCreate on the first showing, so by this point the views exist. Every
        // showing opens on the list with the detail pane hidden.
        if (mIsInit) {
            hideDetail();
        }
    }

    public boolean isInit() {
        return mIsInit;
    }

    public NoticeList getData() {
        return mData;
    }

    public void onLoadComplete() {
        // Clears the pending-load flag, letting the next scroll to the bottom ask for a page
        // again.
        mEndlessListener.onLoadComplete();
    }

    public void setEmptyTip(String tip) {
        // The tip is shown and its text set; hideEmptyTip is the only way it hides again.
        mTvEmptyTip.setVisibility(View.VISIBLE);
        mTvEmptyTip.setText(tip);
    }

    public void hideEmptyTip() {
        mTvEmptyTip.setVisibility(View.GONE);
    }

    /**
     * data and data.list must be non-null, and the dialog must already be created.
     */
    public void setData(NoticeList data) {
        // The new object replaces the old one, so its start and more drive the next request.
        mData = data;
        mAdapter.setData(data.list);
    }
}
