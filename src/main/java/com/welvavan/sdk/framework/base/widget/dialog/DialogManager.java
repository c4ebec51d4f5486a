/*
 * Shows confirmation and progress dialogs from layouts looked up by resource name, keeping one
 * AlertDialog.Builder and one current Dialog per instance. Each confirmation call dismisses the
 * visible dialog, builds a new one, shows it, and only then swaps in the named layout. It then
 * fills the layout's text views and wires button listeners that dismiss before calling back. The
 * progress path first checks that the host Activity is still usable and may reuse the current
 * dialog. Afterwards setProgress rewrites the tip text as a percentage built from the values given
 * to setText and setMax.
 */
package com.welvavan.sdk.framework.base.widget.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;

/**
 * Wraps one AlertDialog built from a single builder. Each show call dismisses the current dialog
 * if visible and puts a fresh one from the builder in mDialog, so every click handler acts on
 * whatever mDialog holds at click time.
 */
public class DialogManager {
    /**
     * Created once per instance and reused by every show call, so each new dialog is built against
     * the same context.
     */
    private AlertDialog.Builder mBuilder;
    /**
     * Current dialog. Most show calls replace it, and the click listeners, dismiss, progress and
     * query methods all read it at call time.
     */
    private Dialog mDialog;
    private Context mContext;

    /**
     * Default cancel flag for the overloads that take none. The ok/cancel dialogs then apply that
     * one flag to both the back key and outside touches.
     */
    private boolean mCanceledOnClickBackKey = true;
    /**
     * Read only by showProgressDialog. The ok/cancel dialogs use their cancel argument for outside
     * touches instead.
     */
    private boolean mCanceledOnClickOutside = true;
    /**
     * Read only by showProgressDialog.
     */
    private boolean mReCreate = true;

    // for progressBar
    private String mTip = "";
    /**
     * Denominator for setProgress percentages. Zero or below leaves the tip text untouched.
     */
    private int mProgressMax = 0;
    
    public DialogManager(Context context) {
        mContext = context;
        mBuilder = new AlertDialog.Builder(mContext);
        // Creating a dialog up front keeps mDialog non-null, which the show methods rely on when
        // they call isShowing without a null check.
        mDialog = mBuilder.create();
    }

    public DialogManager(Context context, boolean canceledOnClickBackKey, boolean canceledOnClickOutside) {
        mContext = context;
        mBuilder = new AlertDialog.Builder(mContext);
        mDialog = mBuilder.create();
        // These defaults are read by the shorter overloads and by showProgressDialog.
        mCanceledOnClickBackKey = canceledOnClickBackKey;
        mCanceledOnClickOutside = canceledOnClickOutside;
    }

    /**
     * 判断当前contex是否有效，如果处于finishing，或者isDestroyed，都会返回false
     *
     * @retrun ture表示context有效，false表示无效
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean checkActivityValid() {
        // Checks run in order: a missing context, then a current dialog without a window, then the
        // Activity state. The later casts expect mContext to be an Activity.
        if (mContext == null) {
            HLog.warn(this, "Fragment " + this + " not attached to Activity");
            return false;
        }
        if (mDialog != null && mDialog.getWindow() == null) {
            HLog.warn(this, "window null");
            return false;
        }
        if (((Activity) mContext).isFinishing()) {
            HLog.warn(this, "activity is finishing");
            return false;
        }
        // Activity.isDestroyed exists only from API 17, so older devices rely on isFinishing
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (((Activity) mContext).isDestroyed()) {
                HLog.warn(this, "activity is isDestroyed");
                return false;
            }
        }
        return true;
    }

    /**
     * Skips the dismiss when there is no context or window, or when the host Activity is
     * finishing. A context that is not an Activity is dismissed without the finishing check.
     */
    public void dismissDialog() {
        if (mContext != null && mDialog != null && mDialog.getWindow() != null) {
            if (mContext instanceof Activity) {
                if (!((Activity) mContext).isFinishing()) {
                    mDialog.dismiss();
                }
            } else {
                mDialog.dismiss();
            }
        }
    }

    /**
     * Returns false when no dialog exists. Otherwise it mirrors the current dialog, which is
     * already dismissed once one of its button listeners has run.
     */
    public boolean isDialogShowing() {
        if (mDialog != null) {
            return mDialog.isShowing();
        }
        return false;
    }

    public void setCanceledOnClickBackKey(boolean isCanceled) {
        mCanceledOnClickBackKey = isCanceled;
    }

    public void setCanceledOnClickOutside(boolean isCanceled) {
        mCanceledOnClickOutside = isCanceled;
    }

    /**
     * Text colors are applied only when non-zero. The cancel argument controls both back-key and
     * outside-touch cancelling.
     */
    public void showOkCancellabelColorDialog(String title, String message, String title_tip,
                                             String okLabel, final int okTextColor, String cancelLabel, final int cancelTextColor, boolean cancel, final OkCancelDialogListener dialogListener) {
        // The old dialog is dismissed before the field is replaced, so its window does not stay
        // attached.
        if (mDialog.isShowing())
            mDialog.dismiss();
        mDialog = mBuilder.create();

        boolean isCancellable = cancel;

        int resLayoutId = HResources.layout("hlx_layout_ok_cancel_label_dialog");
        int resTitleContainerId = HResources.id("title_container");
        int resTitleId = HResources.id("title");
        int resContentId = HResources.id("message");
        int resContentTipId = HResources.id("message_tips");
        int resOkId = HResources.id("btn_ok");
        int resCancelId = HResources.id("btn_cancel");

        mDialog.setCancelable(isCancellable);
        mDialog.setCanceledOnTouchOutside(isCancellable);
        // show runs before the content is set, so the layout set next replaces what the
        // AlertDialog installs when it is first shown. getWindow is then used without a null
        // check.
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setWindowAnimations(HResources.style("HLX_NoAnimationDialog"));
        window.setContentView(resLayoutId);
        View titleContainerView = window.findViewById(resTitleContainerId);
        // An empty title hides the title container, so no blank header row remains.
        if (UtilsFunction.empty(title)) {
            titleContainerView.setVisibility(View.GONE);
        } else {
            TextView titleTextView = (TextView) window.findViewById(resTitleId);
            titleTextView.setText(title);
            titleContainerView.setVisibility(View.VISIBLE);
        }
        TextView contentTextView = (TextView) window.findViewById(resContentId);
        contentTextView.setText(message);
        TextView contentTipTextView = (TextView) window.findViewById(resContentTipId);
        // A null or empty tip hides the tip line; for example, a title_tip of "" leaves only the
        // message and the buttons visible.
        if (title_tip != null && !title_tip.equals("")) {
            contentTipTextView.setText(title_tip);
            contentTipTextView.setVisibility(View.VISIBLE);
        } else {
            contentTipTextView.setVisibility(View.GONE);
        }
        TextView okTextView = (TextView) window.findViewById(resOkId);
        // 0 keeps the layout color, which means fully transparent black (0x00000000) cannot be
        // chosen.
        if (okTextColor != 0) okTextView.setTextColor(okTextColor);
        okTextView.setText(okLabel);
        // Dismisses before calling back, so a listener can open the next dialog through this
        // manager without the old one staying on screen.
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                if (dialogListener != null) {
                    dialogListener.onOk();
                }
            }
        });
        TextView cancelTextView = (TextView) window.findViewById(resCancelId);
        if (cancelTextColor != 0) cancelTextView.setTextColor(cancelTextColor);
        cancelTextView.setText(cancelLabel);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                if (dialogListener != null) {
                    dialogListener.onCancel();
                }
            }
        });

    }
    /**
     * Variant for styled message text. It has no title lookup and no animation override, and it
     * sets the tip text without changing the tip view's visibility.
     */
    public void showOkCancellabelColorDialog(SpannableString message, String title_tip,
                                             String okLabel, final int okTextColor, String cancelLabel, final int cancelTextColor, boolean cancel, final OkCancelDialogListener dialogListener) {
        if (mDialog.isShowing())
            mDialog.dismiss();
        mDialog = mBuilder.create();

        boolean isCancellable = cancel;

        int resLayoutId = HResources.layout("hlx_layout_ok_cancel_label_dialog");
        int resContentId = HResources.id("message");
        int resContentTipId = HResources.id("message_tips");
        int resOkId = HResources.id("btn_ok");
        int resCancelId = HResources.id("btn_cancel");

        mDialog.setCancelable(isCancellable);
        mDialog.setCanceledOnTouchOutside(isCancellable);
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setContentView(resLayoutId);
        TextView contentTextView = (TextView) window.findViewById(resContentId);
        contentTextView.setText(message);
        TextView contentTipTextView = (TextView) window.findViewById(resContentTipId);
        if (title_tip != null || title_tip != "") {
            contentTipTextView.setText(title_tip);
        }
        TextView okTextView = (TextView) window.findViewById(resOkId);
        if (okTextColor != 0) okTextView.setTextColor(okTextColor);
        okTextView.setText(okLabel);
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                if (dialogListener != null) {
                    dialogListener.onOk();
                }
            }
        });
        TextView cancelTextView = (TextView) window.findViewById(resCancelId);
        if (cancelTextColor != 0) cancelTextView.setTextColor(cancelTextColor);
        cancelTextView.setText(cancelLabel);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                if (dialogListener != null) {
                    dialogListener.onCancel();
                }
            }
        });

    }

    public void showOkCancelDialog(String message, boolean cancel, OkCancelDialogListener listener) {
        // Uses fixed default button labels and no title.
        showOkCancelDialog(null, message, "确定", "取消", cancel, listener);
    }

    public void showOkCancelDialog(String message, String okLabel, String cancelLabel, OkCancelDialogListener listener) {
        // Falls back to mCanceledOnClickBackKey for both the back key and outside touches.
        showOkCancelDialog(null, message, okLabel, cancelLabel, mCanceledOnClickBackKey, listener);
    }


    /**
     * Plain variant on a layout without the tip line and without color arguments. The title
     * handling matches the colored variant.
     */
    public void showOkCancelDialog(String title, CharSequence message, CharSequence okLabel, CharSequence cancelLabel, boolean cancel, final OkCancelDialogListener dialogListener) {
        if (mDialog.isShowing())
            mDialog.dismiss();
        mDialog = mBuilder.create();

        boolean isCancellable = cancel;

        // Uses a separate layout that has no message_tips view.
        int resLayoutId = HResources.layout("hlx_layout_ok_cancel_dialog");
        int resTitleContainerId = HResources.id("title_container");
        int resTitleId = HResources.id("title");
        int resContentId = HResources.id("message");
        int resOkId = HResources.id("btn_ok");
        int resCancelId = HResources.id("btn_cancel");

        mDialog.setCancelable(isCancellable);
        mDialog.setCanceledOnTouchOutside(isCancellable);
        mDialog.show();
        Window window = mDialog.getWindow();

        window.setContentView(resLayoutId);
        View titleContainerView = window.findViewById(resTitleContainerId);
        if (UtilsFunction.empty(title)) {
            titleContainerView.setVisibility(View.GONE);
        } else {
            TextView titleTextView = (TextView) window.findViewById(resTitleId);
            titleTextView.setText(title);
            titleContainerView.setVisibility(View.VISIBLE);
        }
        TextView contentTextView = (TextView) window.findViewById(resContentId);
        contentTextView.setText(message);
        TextView okTextView = (TextView) window.findViewById(resOkId);
        okTextView.setText(okLabel);
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                if (dialogListener != null) {
                    dialogListener.onOk();
                }
            }
        });
        TextView cancelTextView = (TextView) window.findViewById(resCancelId);
        cancelTextView.setText(cancelLabel);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                if (dialogListener != null) {
                    dialogListener.onCancel();
                }
            }
        });
    }

    /**
     * Exactly one of the two callbacks runs per button click, after the dialog is dismissed. A
     * back-key or outside-touch cancel calls neither.
     */
    public interface OkCancelDialogListener {
        void onOk();

        void onCancel();
    }

    public interface OkDialogListener {
        void onOk();
    }

    /**
     * Affects only showProgressDialog; the ok/cancel methods always build a new dialog.
     */
    public void setReCreate(boolean reCreate) {
        mReCreate = reCreate;
    }

    public void showProgressDialog(Context context, String message) {
        // Uses mCanceledOnClickBackKey as the cancel flag.
        showProgressDialog(context, message, mCanceledOnClickBackKey);
    }

    public void showProgressDialog(Context context, String message, boolean cancellable) {
        showProgressDialog(context, message, cancellable, null);
    }

    public void showProgressDialog(Context context, String message, boolean cancellable, DialogInterface.OnDismissListener dismissListener) {
        // When the check fails, this returns without showing anything, and the caller gets no
        // signal beyond the log line.
        if (!this.checkActivityValid()) {
            HLog.info(this, "showProgressDialog ActivityInvalid");
            return;
        }

        if (mDialog.isShowing())
            mDialog.dismiss();
        // With mReCreate false, the same dialog is dismissed and shown again, keeping any dismiss
        // listener set on it earlier.
        if (mReCreate)
            mDialog = mBuilder.create();

        HResources.color("hlx_transparent");
        int resLayoutId = HResources.layout("hlx_layout_progress_dialog");
        HResources.id("title_container");
        HResources.id("title");
        int resContentId = HResources.id("tv_tip");
        HResources.id("btn_ok");
        HResources.id("btn_cancel");

        mDialog.setCancelable(cancellable);
        mDialog.setCanceledOnTouchOutside(mCanceledOnClickOutside);
        if (mContext != null) {
            mDialog.show();
        }

        Window window = mDialog.getWindow();
        window.setWindowAnimations(HResources.style("HLX_NoAnimationDialog"));

        // Content goes through the dialog's setContentView after show, and the tip view is then
        // looked up from the dialog to receive the message.
        mDialog.setContentView(resLayoutId);

        TextView contentTextView = (TextView) mDialog.findViewById(resContentId);
        contentTextView.setText(message);

        // A null listener leaves in place any listener that an earlier call set on a reused
        // dialog.
        if (dismissListener != null) {
            mDialog.setOnDismissListener(dismissListener);
        }
    }


    public void setText(String tip) {
        mTip = tip;
    }

    public void setMax(int max) {
        mProgressMax = max;
    }

    /**
     * Writes mTip followed by value as a whole percentage of mProgressMax using integer division.
     * For example, mTip "Loading ", max 3 and value 2 give 200 / 3 = 66, so the text reads
     * "Loading 66%". Nothing happens unless the dialog is showing and the max is positive, which
     * avoids dividing by zero.
     */
    public void setProgress(int value) {
        if (mDialog != null && mDialog.isShowing()) {
            if (mProgressMax > 0) {
                int resContentId = HResources.id("tv_tip");
                TextView contentTextView = (TextView) mDialog.findViewById(resContentId);
                contentTextView.setText(mTip + value * 100 / mProgressMax + "%");
            }
        }
    }

    /**
     * Unlike dismissDialog, this makes no context, window or finishing checks.
     */
    public void hideProgressDialog() {
        if (mDialog != null) {
            // Dismisses whatever dialog mDialog holds, not only a progress one.
            mDialog.dismiss();
        }
    }
}
