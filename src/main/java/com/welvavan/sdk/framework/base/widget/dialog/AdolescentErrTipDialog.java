/*
 * Builds a dialog that cannot be cancelled and shows several parts. The message comes from the
 * caller. A fixed notice line has its title part as a tappable link to the protocol page. There is
 * also a close icon and an identity-verification row. setIdentifyToken hides the row for an empty
 * token and shows it otherwise; tapping the row starts verification with that token. The close
 * icon and the row both dismiss the dialog and then call the optional close callback. Back presses
 * and outside taps are disabled, so these two taps are how the user leaves it.
 */
package com.welvavan.sdk.framework.base.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.login.LoginHelper;
import com.welvavan.sdk.login.LoginUri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 未成年人防沉迷错误提示框
 */
public class AdolescentErrTipDialog extends Dialog {

    private Context mContext;

    private TextView mTvMessage;
    private TextView mTvProtocol;
    private ImageView mIvClose;
    private LinearLayout mLLIdentifyIdcard;

    private String mIdentifyToken;
    private IDialogCallback mCallback;

    public AdolescentErrTipDialog(@NonNull Context context) {
        // The theme, layout and view ids are resolved from resource names through HResources, so
        // these names must exist in the packaged resources.
        super(context, HResources.style("HLX_Dialog"));
        this.mContext = context;
        init();
    }

    private void init() {
        int layoutId = HResources.layout("hlx_dialog_adolescent_error_tip");
        int tvMessageId = HResources.id("tv_msg");
        int ivCloseId = HResources.id("iv_close");
        int tvProtocolId = HResources.id("tv_adolescent_protocol");
        int llIdentifyIdCardId = HResources.id("ll_identify_idcard");

        // Inflated without a parent, so the root's own layout params are not applied; the dialog
        // window sizes the content.
        View view = LayoutInflater.from(mContext).inflate(layoutId, null);

        mTvMessage = view.findViewById(tvMessageId);
        mIvClose = view.findViewById(ivCloseId);
        mTvProtocol = view.findViewById(tvProtocolId);
        mLLIdentifyIdcard = view.findViewById(llIdentifyIdCardId);

        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mCallback != null) {
                    mCallback.onDialogClose();
                }
            }
        });

        displayAdolescentProtectProtocol();

        mLLIdentifyIdcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whichever token setIdentifyToken stored last, or null if it was never
                // called.
                LoginHelper.startIdentify(mContext, mIdentifyToken);

                dismiss();
                if (mCallback != null) {
                    mCallback.onDialogClose();
                }
            }
        });

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setContentView(view);
    }

    public void setIdentifyToken(String identifyToken) {
        this.mIdentifyToken = identifyToken;
        // A token that UtilsFunction.empty rejects hides the row, so verification cannot be
        // started without a token.
        mLLIdentifyIdcard.setVisibility(UtilsFunction.empty(identifyToken) ? View.GONE : View.VISIBLE);
    }

    /**
     * 展示青少年保护协议
     */
    private void displayAdolescentProtectProtocol() {
        String clickTxt = "《关于防止未成年人沉迷网络游戏的通知》";
        String tip = "详情您可以点击查看相关规定：" + clickTxt;
        Spannable spannableText = SpannableString.valueOf(tip);
        // Pattern.quote makes the title and its book-title marks match literally. The 14-character
        // prefix puts the 19-character title at start 14 and end 33, so only the title becomes
        // clickable.
        Matcher matcher = Pattern.compile(Pattern.quote(clickTxt)).matcher(tip);
        if (matcher.find()) {
            spannableText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    UIHelper.openUrl(mContext, LoginUri.ADOLESCENT_PROTECT_PROTOCOL);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Keeps the theme's link color but drops the underline a ClickableSpan draws
                    // by default.
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        mTvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        mTvProtocol.setText(spannableText);
    }

    public void removeEnterAnimation() {
        Window window = getWindow();
        // Swaps the window animation style for a no-animation style, so the dialog appears without
        // its enter animation; call it before show.
        window.setWindowAnimations(HResources.style("HLX_NoAnimationDialog"));
    }

    public void addOnClickCloseCallback(IDialogCallback callback) {
        // Holds a single callback; a later call replaces the earlier one.
        mCallback = callback;
    }

    public void setMessage(String msg) {
        mTvMessage.setText(msg);
    }

    public interface IDialogCallback {
        void onDialogClose();
    }
}
