/*
 * Dialog with two tabs, a gift list and the user's gift codes, that share one ListView and one
 * adapter. Switching tabs sets mType and asks HttpMgr for data; the results arrive later through
 * setGiftListData or setGiftCodeData, which the caller invokes. Only the code tab pages: while
 * more is positive, the endless scroll listener requests the next PAGE_SIZE items from the start
 * recorded in the last GiftCodeList. Once the window width is known, it is passed to the adapter.
 */
package com.welvavan.sdk.floatview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.UtilsEndlessListScrollListener;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.login.HttpMgr;
import com.welvavan.sdk.login.Session;

public class HlxGiftDialog extends Dialog {
    /**
     * Tab values held in mType; GIFT_CODE is also the type argument sent with code requests.
     */
    public static final int GIFT_LIST = 0;
    public static final int GIFT_CODE = 1;
    private static final int PAGE_SIZE = 20;
    private Context mContext;
    private TextView mTvEmptyTip;
    private ListView mListView;
    private View mSplitBlock;
    private GiftAdapter mGiftAdapter;
    /**
     * Last code page received; its start and more fields drive the next page request.
     */
    private GiftCodeList mData;
    private int mType;
    private UtilsEndlessListScrollListener mEndlessListener;
    private boolean mIsInit = false;
    /**
     * Read only in initListView during onCreate, so setHandler must be called before the dialog is
     * first shown for the adapter to receive it.
     */
    private Handler mHandler;
    private int mWidth;
    public HlxGiftDialog(Context context) {
        super(context);
        mContext = context;
    }

    public HlxGiftDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected HlxGiftDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int resId_layout = HResources.layout("hlx_layout_gift");
        final int split_left = HResources.id("split_left");
        final int split_right = HResources.id("split_right");
        final int tv_empty_tip = HResources.id("tv_empty_tip");
        final int splitBlock = HResources.id("split_block");
        final int ivClose = HResources.id("iv_close");
        final int radio_group = HResources.id("radio_group");
        final int list_view = HResources.id("list_view");
        final int rb_gift_list = HResources.id("rb_gift_list");
        final int rb_gift_code = HResources.id("rb_gift_code");
        View view = LayoutInflater.from(mContext).inflate(resId_layout, null, false);

        final View split1 = view.findViewById(split_left);
        final View split2 = view.findViewById(split_right);
        mTvEmptyTip = view.findViewById(tv_empty_tip);

        mSplitBlock = view.findViewById(splitBlock);

        view.findViewById(ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        RadioGroup radioGroup = view.findViewById(radio_group);
        mListView = view.findViewById(list_view);
        // Runs before the radio listener is set, so the adapter and scroll listener exist before
        // any tab can request data.
        initListView();

        ((RadioButton)view.findViewById(rb_gift_list)).setTextColor(getTabTitleColor());
        ((RadioButton)view.findViewById(rb_gift_code)).setTextColor(getTabTitleColor());
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == rb_gift_list) {
                    mType = GIFT_LIST;
                    split1.setVisibility(View.VISIBLE);
                    split2.setVisibility(View.INVISIBLE);
                    HttpMgr.getInstance().getGiftList(mType, false);
                } else if (checkedId == rb_gift_code) {
                    mType = GIFT_CODE;
                    split1.setVisibility(View.INVISIBLE);
                    split2.setVisibility(View.VISIBLE);
                    // With no session token the code tab stays selected and its split bar is
                    // shown, but no request is sent and the list keeps its previous content.
                    if (UtilsFunction.empty(Session.sharedSession().getToken())) {
                        UIHelper.toast(mContext, "会话失效,请重新登录");
                        return;
                    }
                    // Always starts from 0 on a tab switch, so the first code page is reloaded
                    // instead of continuing from mData.start.
                    HttpMgr.getInstance().getGiftCode(0, PAGE_SIZE, GIFT_CODE);

                }
            }
        });

        setContentView(view);

        mIsInit = true;
    }

    /**
     * Green when the button is checked, gray otherwise. The empty state array matches every
     * remaining state, so it must stay last.
     */
    private ColorStateList getTabTitleColor() {
        int green = mContext.getResources().getColor(HResources.color("hlx_green_normal"));
        int gray = mContext.getResources().getColor(HResources.color("hlx_text_primary"));
        int[][] states = new int[][]{new int[]{android.R.attr.state_checked},new int[]{}};
        int[] colors = new int[]{green,gray};
        return new ColorStateList(states,colors);
    }

    public boolean isInit() {
        return mIsInit;
    }

    private void initListView() {
        mGiftAdapter = new GiftAdapter(mContext,mHandler);
        mEndlessListener = new UtilsEndlessListScrollListener(mListView);
        mListView.setAdapter(mGiftAdapter);
        mEndlessListener.setListener(new UtilsEndlessListScrollListener.EndlessListener() {
            @Override
            public void onLoadData() {
                // Continues from the start returned with the last page, or from 0 if no page has
                // arrived yet.
                int start = mData == null ? 0 : mData.start;
                HttpMgr.getInstance().getGiftCode(start, PAGE_SIZE, GIFT_CODE);
            }

            @Override
            public boolean shouldLoadData() {
                if (mType == GIFT_LIST) {
                    return false;
                }
                // No code page has arrived yet, so there is nothing to continue from.
                if (mData == null) {
                    mEndlessListener.onLoadComplete();
                    return false;
                }
                // For example, more = 1 allows another request and more = 0 stops paging.
                return mData.more > 0;
            }

        });
        mListView.setOnScrollListener(mEndlessListener);
    }

    public GiftCodeList getData() {
        return mData;
    }

    public int getType() {
        return mType;
    }

    public void setEmptyTip(String tip) {
        mTvEmptyTip.setVisibility(View.VISIBLE);
        mTvEmptyTip.setText(tip);
    }

    public void hideEmptyTip() {
        mTvEmptyTip.setVisibility(View.GONE);
    }

    /**
     * Setting stackFromBottom to true first makes the final false a real change even when the flag
     * was already false. That lays the list out again with items stacked from the top.
     */
    public void setGiftListData(GiftList giftsListData) {
        if (!mListView.isStackFromBottom()) {
            mListView.setStackFromBottom(true);
        }
        mListView.setStackFromBottom(false);

        mGiftAdapter.setGiftListData(giftsListData.list);
    }

    public void onLoadComplete() {
        mEndlessListener.onLoadComplete();
    }

    /**
     * Replaces mData before the next scroll check, so paging continues from this page's start and
     * more values.
     */
    public void setGiftCodeData(GiftCodeList data) {
        mData = data;
        mGiftAdapter.setGidtCodeData(data.list);

        // Only a page whose start equals PAGE_SIZE, for example 20, re-lays the list from the top
        // as setGiftListData does. A start of 40 leaves the list's layout as it is.
        if (mData.start == PAGE_SIZE) {
            if (!mListView.isStackFromBottom()) {
                mListView.setStackFromBottom(true);
            }
            mListView.setStackFromBottom(false);
        }
    }

    public void setSplitBlockVisibility(int visibility) {
        mSplitBlock.setVisibility(visibility);
    }

    /**
     * Forwards a gift id to the adapter; the dialog keeps no state for it.
     */
    public void setGiftData(int giftId){
        mGiftAdapter.getGidt(giftId);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && getWindow() != null && getWindow().getDecorView() != null) {
            mWidth = getWindow().getDecorView().getWidth();
            // A zero width, possible before layout, is not passed on, so the adapter keeps its
            // previous width.
            if(mWidth == 0){
                return;
            }
            mGiftAdapter.setDialogWidth(mWidth);
        }
    }
}
