/*
 * Builds a styled dialog with a message, two choice buttons and an optional checkbox row, all
 * inflated and wired in the constructor so the setters work right after construction. Button
 * clicks go to the one IDialogCallback registered last and do not dismiss the dialog, so the
 * callback or caller must do that. Callers show or hide the checkbox row and read its checked
 * state themselves.
 */
package com.welvavan.sdk.framework.base.widget.dialog.standard;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvavan.sdk.framework.base.HResources;

public class TypeDialogSecondary extends Dialog {

    private Context mContext;
    private IDialogCallback mCallback;

    private TextView mTvMessage;
    private TextView mTvLeftChoice;
    private TextView mTvRightChoice;

    private View mAdditionalContainer;
    private TextView mTvAdditionalTip;
    private CheckBox mCbAdditional;

    /**
     * Applies the HLX_Dialog style and builds the content at once. The layout must contain every
     * id that init looks up, because the casts and listener calls assume each view exists.
     */
    public TypeDialogSecondary(@NonNull Context context) {
        super(context, HResources.style("HLX_Dialog"));
        mContext = context;
        init();
    }

    private void init() {
        int dialogContentId = HResources.layout("hlx_dialog_type_secondary");
        int tvMessageId = HResources.id("tv_msg");

        int llAdditionalContainerId = HResources.id("ll_additional_choice");
        int cbAdditionalId = HResources.id("cb_additional_choice");
        int tvAdditionalTipId = HResources.id("tv_additional_choice");

        int tvLeftChoiceId = HResources.id("tv_left_choice");
        int tvRightChoiceId = HResources.id("tv_right_choice");

        // Inflating with a null parent means the root's layout attributes from the XML are not
        // applied at inflate time.
        View contentView = LayoutInflater.from(mContext).inflate(dialogContentId, null);
        mTvMessage = (TextView) contentView.findViewById(tvMessageId);

        mAdditionalContainer = contentView.findViewById(llAdditionalContainerId);
        mCbAdditional = (CheckBox) contentView.findViewById(cbAdditionalId);
        mTvAdditionalTip = (TextView) contentView.findViewById(tvAdditionalTipId);

        mTvLeftChoice = (TextView) contentView.findViewById(tvLeftChoiceId);
        mTvRightChoice = (TextView) contentView.findViewById(tvRightChoiceId);

        // There is no dismiss here, and with no callback registered a click does nothing.
        mTvLeftChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    mCallback.onLeftChoice();
                }
            }
        });
        mTvRightChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    mCallback.onRightChoice();
                }
            }
        });
        setContentView(contentView);
    }

    /**
     * Uses getWindow directly, so it relies on the window the Dialog constructor provides.
     */
    public void removeEnterAnimation() {
        int styleNoAnimation = HResources.style("HLX_NoAnimationDialog");
        getWindow().setWindowAnimations(styleNoAnimation);
    }

    /**
     * Stores a single callback, so a second call replaces the first, and passing null turns clicks
     * into no-ops.
     */
    public void addOnClickCallback(IDialogCallback callback) {
        mCallback = callback;
    }

    public void setMessage(String message) {
        mTvMessage.setText(message);
    }

    public void setAdditionalTip(String tip) {
        mTvAdditionalTip.setText(tip);
    }

    public void setLeftChoiceText(String text) {
        mTvLeftChoice.setText(text);
    }

    public void setRightChoiceText(String text) {
        mTvRightChoice.setText(text);
    }

    /**
     * 显示附加bar
     *
     * @param show true显示，false不显示
     */
    public void showAdditionalContainer(boolean show) {
        mAdditionalContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 当附加bar出现的时候，获取checkBox的状态
     *
     * @return true表示checked，false表示未checked
     */
    public boolean getAdditionalCbCheckStatus() {
        // Reads the checkbox even while its row is hidden, so a hidden row still reports its last
        // state.
        return mCbAdditional.isChecked();
    }

    public interface IDialogCallback {
        void onLeftChoice();
        void onRightChoice();
    }
}
