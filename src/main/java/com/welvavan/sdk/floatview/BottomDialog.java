/*
 * A Dialog that inflates the hlx_bottom_dialog layout and pins its window to the bottom edge at
 * full width, with its height following the content.
 */
package com.welvavan.sdk.floatview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welvavan.sdk.framework.base.HResources;

public class BottomDialog extends Dialog {
    private Context mContext;
    /**
     * False until onCreate has run, which Dialog does on the first show or create call; callers
     * read it through isInit.
     */
    private boolean mIsInit = false;

    public BottomDialog(Context context) {
        super(context);
        mContext = context;
    }

    public BottomDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected BottomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layoutId = HResources.layout("hlx_bottom_dialog");
        View view = LayoutInflater.from(mContext).inflate(layoutId,null);

        Window window  =getWindow();
        // Bottom gravity with a MATCH_PARENT width makes the dialog a full-width strip at the
        // bottom of the screen, and its height follows the inflated view.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        setContentView(view);
        // Set last, so it reports true only after the layout is inflated and installed.
        mIsInit=true;
    }

    public boolean isInit(){
        return mIsInit;
    }
}
