/*
 * Filters View clicks: a click reaches onNoDulicateClick only if more than 1000 ms have passed
 * since the last accepted one; the first click always passes because lastClickTime starts at 0.
 */
package com.welvavan.sdk.login.ui.floatview;

import android.view.View;

import java.util.Calendar;

/**
 * 防止重复点击
 */
public abstract class NoDuplicateClickListener implements View.OnClickListener {
  public static final int MIN_CLICK_DELAY_TIME = 1000;
  private long lastClickTime = 0;

  @Override
  public void onClick(View v) {
    long currentTime = Calendar.getInstance().getTimeInMillis();
    if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
      lastClickTime = currentTime;
      onNoDulicateClick(v);
    }
  }

  public abstract void onNoDulicateClick(View view);
}
