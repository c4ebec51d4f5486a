/*
 * Dialog that shows one bulletin's title and text in an inflated layout. onCreate looks up the
 * layout and view ids by name through HResources, wires the close icon to dismiss and sets
 * mIsInit. setData only works after that, because the text views are null before onCreate runs.
 * The window's decor width is recorded when it gains focus and is exposed through getWidth.
 */
package com.welvavan.sdk.floatview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvavan.sdk.UtilsEndlessListScrollListener;
import com.welvavan.sdk.framework.base.HResources;

public class HlxBulletinDialog extends Dialog {

    private Context mContext;
    private TextView mNoticeTitle,mNoticeTime,mNoticeText;
    private View mRlNoticeTitle,mSplitBlock;
    private UtilsEndlessListScrollListener mEndlessListener;
    /**
     * Becomes true at the end of onCreate; callers check isInit before calling setData.
     */
    private boolean mIsInit = false;
    private Handler mHandler;
    /**
     * Decor view width in pixels; it stays 0 until the window first gains focus.
     */
    private int mWidth;
    public HlxBulletinDialog(Context context) {
        super(context);
        mContext = context;
    }

    public HlxBulletinDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected HlxBulletinDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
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
        final int resId_layout = HResources.layout("hlx_layout_bulletin");
        final int splitBlock = HResources.id("split_block");
        final int ivClose = HResources.id("iv_close");
        final int rl_notice_title = HResources.id("rl_notice_title");
        final int tv_notice_title = HResources.id("tv_notice_title");
        final int tv_notice_time = HResources.id("tv_notice_time");
        final int tv_notice_text = HResources.id("tv_notice_text");
        // With no parent passed, the root's own layout attributes from the XML are not used;
        // setContentView then hosts the view in the dialog window.
        View view = LayoutInflater.from(mContext).inflate(resId_layout, null, false);

        mSplitBlock = view.findViewById(splitBlock);

        view.findViewById(ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mRlNoticeTitle = view.findViewById(rl_notice_title);

        mNoticeTitle = view.findViewById(tv_notice_title);
        mNoticeTime = view.findViewById(tv_notice_time);
        mNoticeText = view.findViewById(tv_notice_text);

        setContentView(view);

        mIsInit = true;
    }

    public boolean isInit() {
        return mIsInit;
    }

    /**
     * Needs onCreate to have run. The time view is left as the layout sets it.
     */
    public void setData(BulletinBean data){
        mNoticeTitle.setText(data.title);
        mNoticeText.setText(data.content);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Width is read only when focus is gained and a decor view exists, since before layout it
        // may still be 0.
        if (hasFocus && getWindow() != null && getWindow().getDecorView() != null) {
            mWidth = getWindow().getDecorView().getWidth();
        }
    }
}
