package com.welvavan.sdk.login.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 读验证码时的倒计时类
 * 
 */
public class MyCountTimer extends CountDownTimer {

    /**
     * Total length in milliseconds, with ticks every 1000 ms.
     */
    public final static int TIME_COUNT = 61000;

    private TextView btn;
    private int endStrRid;
    private int normalColor;
    private int timingColor;

    /**
     * 参数 millisInFuture 倒计时总数（单位毫秒） countDownInterval 倒计时的间隔（单位毫秒）
     */
    public MyCountTimer(long millisInFuture, long countDownInterval, TextView btn, int endStrRid) {
        super(millisInFuture, countDownInterval);
        this.btn = btn;
        this.endStrRid = endStrRid;
    }

    public MyCountTimer(TextView btn, int endStrRid) {
        super(TIME_COUNT, 1000);
        this.btn = btn;
        this.endStrRid = endStrRid;
    }

    public MyCountTimer(TextView btn, int endStrRid, int normalColor, int timingColor) {
        this(btn, endStrRid);
        this.normalColor = normalColor;
        this.timingColor = timingColor;
    }

    @Override
    public void onFinish() {// 计时完毕时触发
        // Only colors that were given are applied. The two-argument constructors leave both colors
        // at 0, so the text color is never changed.
        if (normalColor != 0)
            btn.setTextColor(normalColor);
        btn.setText(endStrRid);
        btn.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) { // 计时过程显示
        if (timingColor != 0)
            btn.setTextColor(timingColor);
        // Disabled on every tick so the button cannot be pressed again until onFinish re-enables
        // it.
        btn.setEnabled(false);
        // Seconds are rounded down, so for example 59500 ms shows "59s".
        btn.setText("请稍候(" + millisUntilFinished / 1000 + "s)");
    }

}
