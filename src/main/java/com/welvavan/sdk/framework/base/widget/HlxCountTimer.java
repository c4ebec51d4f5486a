/*
 * Drives a countdown on a TextView: each tick disables the view and shows the whole seconds left
 * followed by "s", and on finish it re-enables the view, sets the given end text and calls the
 * optional listener. The five-argument constructor also sets text colors for the running and
 * finished states, which the other constructors leave unset.
 */
package com.welvavan.sdk.framework.base.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

public class HlxCountTimer extends CountDownTimer {

    public static final int TIME_COUNT = 41000;
    private TextView btn;
    private int endStrRid, normalColor, timingColor;
    private CountTimerFinishListener mListener;

    public HlxCountTimer(long millisInFuture, long countDownInterval, TextView btn, int endStrRid) {
        super(millisInFuture, countDownInterval);
        this.btn = btn;
        this.endStrRid = endStrRid;
    }

    public HlxCountTimer(int millisInFuture, TextView btn, int endStrRid) {
        // Ticks once a second, matching the whole-second text written in onTick.
        super(millisInFuture, 1000L);
        this.btn = btn;
        this.endStrRid = endStrRid;
    }

    public HlxCountTimer(int millisInFuture, TextView btn, int endStrRid, int normalColor, int timingColor) {
        this(millisInFuture, btn, endStrRid);
        this.normalColor = normalColor;
        this.timingColor = timingColor;
    }

    @Override
    public void onFinish() {
        // Colors are applied only when given, so the default 0 from the shorter constructors
        // leaves the text color as it was.
        if (normalColor != 0) {
            btn.setTextColor(normalColor);
        }
        btn.setText(endStrRid);
        btn.setEnabled(true);
        if (mListener != null) {
            mListener.onFinish();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (timingColor != 0) {
            btn.setTextColor(timingColor);
        }

        btn.setEnabled(false);
        // Integer division truncates, so 4,999 ms left shows "4s" and anything under 1,000 ms
        // shows "0s".
        btn.setText((millisUntilFinished / 1000) + "s");
    }

    public void setOnCountTimerFinishListener(CountTimerFinishListener mListener) {
        this.mListener = mListener;
    }

    public interface CountTimerFinishListener {
        void onFinish();
    }
}
