/*
 * Builds a single-line scrolling text banner meant to live in its own window. The three-argument
 * constructor fills the supplied WindowManager.LayoutParams with position, size, type and flags,
 * then styles the text with a shadow background, a left loudspeaker icon and marquee scrolling. It
 * does not add the view to the window manager. Touches are consumed here: moving more than five
 * pixels marks the gesture as a drag, and a release without a drag goes to the click listener when
 * clicks are allowed.
 */
package com.welvavan.sdk.login.ui.floatview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.utils.UtilsScreen;

/**
 * 滚动消息TextView
 */
public class HlxFloatMarqueeView extends TextView {
  private WindowManager windowManager;
  private WindowManager.LayoutParams windowManagerParams;
  private float x;
  private float y;
  private boolean isMove = false; // 移动的时候不响应点击事件
  private float mTouchX;
  private float mTouchY;
  // 记录屏幕宽高
  private int screenWidth;
  private boolean isTouch = false;
  private View image;
  private Context context;
  private float xStart;
  private float distance;
  private int count;
  private int step;
  private int j;
  private boolean isUp;
  private float mX;
  private boolean isHide;
  // 点击监听
  private NoDuplicateClickListener mClickListener;
  private boolean isCancel;
  private boolean isSecondCancel;
  // 是否能点击
  private boolean canClick = true;
  private int originX;
  private int originY;

  private static final int FREQUENCY = 10000;
  private static final int MARQUEE = 0;

  public HlxFloatMarqueeView(Context context, WindowManager.LayoutParams layoutParams,
      WindowManager windowManager) {
    super(context);
    this.context = context;
    this.image = this;
    this.windowManager = windowManager;
    this.windowManagerParams = layoutParams;

    // 把悬浮球(imageView)当前位置的坐标作为准备参数

    isMove = false;
    // Frame-count factor for edge animations: 20 in landscape, 12 in portrait; any other
    // orientation value leaves it at 0.
    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      step = 20;
    } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      step = 12;
    }
    DisplayMetrics metric = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(metric);
    screenWidth = metric.widthPixels; // 屏幕宽度(像素)

    // 设置悬浮窗口长宽数据
    layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
    layoutParams.format = PixelFormat.RGBA_8888;
    layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        | WindowManager.LayoutParams.FLAG_FULLSCREEN;
    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

    // Placement scales with screen width: on a 1080-pixel-wide screen the banner starts at x = 172
    // (1080 × 0.16 = 172.8, truncated) and y = 100, and gets width 712 (1080 × 0.66 = 712.8).
    originX = (int) (UtilsScreen.getScreenWidth(context) * 0.16);
    originY = 100;
    layoutParams.x = originX;
    layoutParams.y = originY;
    // 根据屏幕宽度设定marqueeView的width
    layoutParams.width = (int) (UtilsScreen.getScreenWidth(context) * 0.66);
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

    // One 20sp-to-pixel value is both the padding on every side and the square size of the icon
    // below.
    int padding = UtilsScreen.sp2px(context, 20);
    // 设置边距和背景图
    marqueebgRes = HResources.drawable("hlx_ic_shadow");
    setPadding(padding, padding, padding, padding);
    setBackgroundResource(marqueebgRes);
    // 设置textview水平跑马灯样式
    setTextColor(0xfff4f341);
    setTextSize(20);
    setText("hello alex, i am SilverFox");
    // TextView only scrolls a marquee when it is single-line and selected; setSelected takes the
    // place of focus, which a FLAG_NOT_FOCUSABLE window never receives.
    setEllipsize(TextUtils.TruncateAt.MARQUEE);
    setSelected(true);
    setSingleLine(true);

    loudspeakerRes = HResources.drawable("hlx_ic_loudspeaker");
    Drawable drawable = getResources().getDrawable(loudspeakerRes);
    // setCompoundDrawables draws with the drawable's own bounds, so they must be set first or the
    // icon has no size.
    drawable.setBounds(0, 0, padding, padding);
    setCompoundDrawables(drawable, null, null, null);

    setCompoundDrawablePadding(10);
  }

  public HlxFloatMarqueeView(Context context) {
    super(context);
  }

  private int marqueebgRes;
  private int loudspeakerRes;

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    isTouch = true;
    isUp = false;
    xStart = 0;

    x = event.getRawX();
    y = event.getRawY();
    Log.i("tag", "currX" + x + "====currY" + y);

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: // 捕获手指触摸按下动作

        isMove = false;

        mTouchX = event.getX();
        mTouchY = event.getY();
        Log.i("tag", "startX" + mTouchX + "====startY" + mTouchY);

        break;

      case MotionEvent.ACTION_MOVE: // 捕获手指触摸移动动作

        int dx = (int) Math.abs(event.getX() - mTouchX);
        int dy = (int) Math.abs(event.getY() - mTouchY);
        // Movement counts as a drag once the finger is more than 5 pixels from the down point on
        // either axis; smaller jitter still ends as a tap.
        if (dx > 5 || dy > 5) {
          // 移动过程中可以判断不点击
          isMove = true;
          updateViewPosition();
        }
        break;

      case MotionEvent.ACTION_UP: // 捕获手指触摸离开动作
        isTouch = false;
        // 只贴边
        float halfOfWidth = screenWidth / 2;
        if (isMove) {
          isUp = true;
          mX = mTouchX;
          isMove = false;
          // Release on the left half targets x = 0; otherwise the target lies past the right edge,
          // e.g. screenWidth 1080, touch offset 30 and width 700 give 1810.
          if (x <= halfOfWidth) {

            xStart = x - mTouchX;
            x = 0;
          } else {

            xStart = x;
            x = screenWidth + mTouchX + image.getWidth();
          }
          updateViewPosition();
        } else {
          // A tap reaches the listener only if one is set and canClick is still true.
          if (null != mClickListener && canClick) {
            mClickListener.onClick(this);
          }
        }
        mTouchX = 0;
        mTouchY = 0;
        break;
    }
    // Returning true for every action keeps the later move and up events of the gesture coming to
    // this view.
    return true;
  }

  private void updateViewPosition() {
  }

  public void resetViewPosition() {
  }
}
