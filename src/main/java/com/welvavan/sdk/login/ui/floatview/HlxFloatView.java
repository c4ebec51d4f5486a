/*
 * Implements a draggable floating ball. The constructor sets up the given window params, restoring
 * the last saved position only when the saved orientation matches the current one, and starts a
 * docking timer. A main-looper Handler runs the timed states: 2 seconds after startTimerCount the
 * ball takes its dark icon, and 600 ms later its side icon. Dragging follows the finger; releasing
 * after a drag animates the ball to the nearer edge in MOVE_SLOWLY steps every 16 ms, saves the
 * result and restarts the timer. Each icon change picks the dot variant when AccountMgr reports
 * new messages.
 */
package com.welvavan.sdk.login.ui.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.login.AccountMgr;

/**
 * 自定义悬浮窗View
 */
public class HlxFloatView extends ImageView
{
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

	// 是否显示在右边
	private boolean isRight = false;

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

	private static final int FREQUENCY = 16; // 屏幕刷新时间，单位毫秒
	private static final int KEEP_TO_SIDE = 0;
	private static final int HIDE = 1;
	private static final int MOVE_SLOWLY = 2;
	private static final int REFRESH_DOT_STATUS = 3;

	private DisMissListener mDissMissListener;

	// 悬浮球图标
	private int defaultResource;
	private int darkResource;
	private int leftResource;
	private int rightResource;
	// 带新消息红点的图标
	private int defaultResourceDot;
	private int darkResourceDot;
	private int leftResourceDot;
	private int rightResourceDot;
	private PreferebceManager mPreferenceManager = null;

	/**
	 * Bound to the main looper, so every message, and each window update it makes, runs on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// 靠边
			case KEEP_TO_SIDE:
				// Docking starts the second stage: the 2-second timer is cleared and the 600 ms
				// HIDE timer begins.
				setImageResource(AccountMgr.getInstance().hasNewMsg() ? darkResourceDot : darkResource);
				cancelTimerCount();
				startSecondTimerCount();
				break;

			// 隐藏
			case HIDE:
				cancelSecondTimerCount();
				// Only the right-side branch sets isHide; on the left side only the icon changes.
				if (isRight)
				{
					isHide = true;
					setImageResource(AccountMgr.getInstance().hasNewMsg() ? rightResourceDot : rightResource);
				} else
				{
					setImageResource(AccountMgr.getInstance().hasNewMsg() ? leftResourceDot : leftResource);
				}

				break;

			// Each pass moves the window one step from xStart toward the target, spreading
			// distance over count steps. Example: portrait step 12, screen 1080, release at raw x
			// 300 with touch offset 40 gives xStart 260, target 0, distance 260 and count =
			// (int)(24 × 260 / 1080) = 5, so x goes 260, 208, 156, 104, 52, 0.
			case MOVE_SLOWLY:
				// After the last step, j is one past count; this extra pass re-enables taps, and
				// the loop ends because j > count.
				if (j == count + 1)
				{
					canClick = true;
				}
				count = (int) (step * 2 * Math.abs(distance) / screenWidth);
				if (j <= count)
				{
					windowManagerParams.x = (int) (xStart - j * distance / count);
					windowManager.updateViewLayout(image, windowManagerParams);
					j++;
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							handler.sendEmptyMessage(MOVE_SLOWLY);
						}
					}, FREQUENCY);
				}
				break;
			case REFRESH_DOT_STATUS:
				setImageResource(AccountMgr.getInstance().hasNewMsg() ? darkResourceDot : darkResource);
				break;
			}
		}
	};

	public HlxFloatView(Activity context,
			WindowManager.LayoutParams layoutParams, WindowManager windowManager)
	{
		super(context);
		this.context = context;
		this.image = this;
		this.windowManager = windowManager;

		defaultResource = HResources.drawable("hlx_float_normal");
		darkResource = HResources.drawable("hlx_float_hide");
		leftResource = HResources.drawable("hlx_float_right");
		rightResource = HResources.drawable("hlx_float_left");
		defaultResourceDot = HResources.drawable("hlx_float_normal_dot");
		darkResourceDot = HResources.drawable("hlx_float_hide_dot");
		leftResourceDot = HResources.drawable("hlx_float_right_dot");
		rightResourceDot = HResources.drawable("hlx_float_left_dot");
		// 把悬浮球 (imageView)当前位置的坐标作为 准备参数
		windowManagerParams = layoutParams;

		isMove = false;
		
		// The orientation key decides whether the saved coordinates still apply; positions saved
		// in the other orientation are discarded.
		String oriention = null;
		mPreferenceManager = PreferebceManager.getInstance();
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			step = 20;
			oriention = "hlx_oriention_landscape";
		} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			step = 12;
			oriention = "hlx_oriention_portrait";
		}
		DisplayMetrics metric = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels; // 屏幕宽度（像素）

		windowManagerParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
		windowManagerParams.format = PixelFormat.RGBA_8888;
		windowManagerParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_FULLSCREEN;

		windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;

		// getOriention defaults to the portrait key, so a first launch in portrait restores the
		// defaults 0, 0 and left side.
		if (!mPreferenceManager.getOriention().equals(oriention))
		{
			windowManagerParams.x = 1;
			windowManagerParams.y = 1;
		} else
		{

			windowManagerParams.x = (int) mPreferenceManager.getFloatX();
			windowManagerParams.y = (int) mPreferenceManager.getFloatY();
			isRight = mPreferenceManager.isDisplayRight();
		}
		mPreferenceManager.setOriention(oriention);
		windowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 根据是否有新消息显示对应图标
		setImageResource(AccountMgr.getInstance().hasNewMsg() ? defaultResourceDot : defaultResource);
		// 开始计时
		startTimerCount();
	}

	// 监听屏幕方向旋转时重新刷新下screenWidth
	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		// Only screenWidth follows the rotation; step keeps the value chosen at construction.
		super.onConfigurationChanged(newConfig);
		DisplayMetrics metric = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		isTouch = true;
		isUp = false;
		xStart = 0;

		// 获取相对屏幕的坐标，即以屏幕左上角为原点
		x = event.getRawX();
		y = event.getRawY();
		Log.i("tag", "currX" + x + "====currY" + y);

		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN: // 捕获手指触摸按下动作

			isMove = false;

			// 获取相对View的坐标，即以此View左上角为原点
			mTouchX = event.getX();
			mTouchY = event.getY();
			Log.i("tag", "startX" + mTouchX + "====startY" + mTouchY);
			// Both timers stop while the finger is down, so the ball does not dock or change icon
			// under it.
			cancelTimerCount();
			cancelSecondTimerCount();

			break;

		case MotionEvent.ACTION_MOVE: // 捕获手指触摸移动动作

			int dx = (int) Math.abs(event.getX() - mTouchX);
			int dy = (int) Math.abs(event.getY() - mTouchY);
			if (dx > 5 || dy > 5)
			{
				// 移动过程中可以判断不点击
				isMove = true;
				setImageResource(
						AccountMgr.getInstance().hasNewMsg() ? defaultResourceDot : defaultResource);
				updateViewPosition();
			}
			break;

		case MotionEvent.ACTION_UP: // 捕获手指触摸离开动作
			isTouch = false;
			// 只贴边
			float halfOfWidth = screenWidth / 2;
			if (isMove)
			{
				isUp = true;
				mX = mTouchX;
				isMove = false;
				// The nearer edge is chosen by the raw release x. Right-side example: screen 1080,
				// touch offset 40 and width 80 give a target of 1200, past the right edge; in both
				// branches xStart is the window's left at release.
				if (x <= halfOfWidth)
				{ // 这是为了使悬浮球向左移动时能够执行平滑动画

					xStart = x - mTouchX;
					x = 0;
					isRight = false;
				} else
				{ // 向右移动

					xStart = x - mTouchX;
					x = screenWidth + mTouchX + image.getWidth();
					isRight = true;
				}
				updateViewPosition();

				// Saves the snap target as x and the window top as y; this runs after
				// updateViewPosition has read mTouchY and before the offsets are reset.
				mPreferenceManager.setFloatX(x);
				mPreferenceManager.setFloatY(y - mTouchY);
				mPreferenceManager.setDisplayRight(isRight);

				// Only the drag path restarts the docking timer; a tap leaves it stopped.
				startTimerCount(); // 每次触摸后重新计时显示
			} else
			{
				setImageResource(
						AccountMgr.getInstance().hasNewMsg() ? defaultResourceDot : defaultResource);
				if (null != mClickListener && canClick)
				{
					mClickListener.onClick(this);

				}
			}
			mTouchX = 0;
			mTouchY = 0;
			// A touched ball is no longer hidden; a tap has read isHide() above.
			isHide = false;
			break;
		}
		return true;
	}

	public boolean isHide()
	{
		return isHide;
	}

	public void show()
	{
		// Restores only a window that hide() shrank to 1 pixel; otherwise nothing changes.
		if (1 == windowManagerParams.width
				|| 1 == windowManagerParams.height)
		{
			windowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			windowManager.updateViewLayout(this, windowManagerParams);
		}
	}

	public void hide()
	{
		// Shrinks the window to 1 × 1 instead of removing it, so the view stays attached and
		// show() can bring it back with updateViewLayout.
		windowManagerParams.width = 1;
		windowManagerParams.height = 1;

		windowManager.updateViewLayout(this, windowManagerParams);
	}

	public void setNoDuplicateClickListener(NoDuplicateClickListener listener)
	{
		mClickListener = listener;
	}

	private void updateViewPosition()
	{
		// On release, taps are blocked and the animation is set up from xStart and the target x; j
		// restarts at 0 and the window top is fixed at the release point.
		if (isUp)
		{
			canClick = false;
			distance = xStart - x;
			j = 0;
			windowManagerParams.y = (int) (y - mTouchY);

			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					handler.sendEmptyMessage(MOVE_SLOWLY);
				}
			}, FREQUENCY);
		} else
		{
			// 更新浮动窗口位置参数
			windowManagerParams.x = (int) (x - mTouchX);
			windowManagerParams.y = (int) (y - mTouchY);

			windowManager.updateViewLayout(this, windowManagerParams); // 刷新显示
		}
	}

	/**
	 * 开启2秒之后执行靠边的计时
	 */
	public void startTimerCount()
	{
		isCancel = false;
		// Posts KEEP_TO_SIDE for 2 seconds later; cancelTimerCount removes every pending one.
		handler.sendEmptyMessageDelayed(KEEP_TO_SIDE, 2000);
	}
	public void setDismissListener(DisMissListener listener)
	{
		mDissMissListener = listener;
	}

	public void cancelTimerCount()
	{
		isCancel = true;
		handler.removeMessages(KEEP_TO_SIDE);
	}

	public void startSecondTimerCount()
	{
		isSecondCancel = false;
		handler.sendEmptyMessageDelayed(HIDE, 600);
		// The dismiss listener fires as docking begins, 600 ms before HIDE.
		if (mDissMissListener != null)
		{
			mDissMissListener.ondissMiss();
		}
	}

	public void cancelSecondTimerCount()
	{
		isSecondCancel = true;
		handler.removeMessages(HIDE);
	}

	public void removeMessages()
	{
		// Clears every pending message and posted runnable, including both timers and any running
		// edge animation.
		handler.removeCallbacksAndMessages(null);
	}
	public void refreshView()
	{
		startTimerCount();
	}

	/**
	 * 延迟刷新新消息红点的显示状态
	 */
	public void refreshDotStatus()
	{
		// After 1 second the dark icon, with or without a dot, is applied whatever state the ball
		// is in.
		handler.sendEmptyMessageDelayed(REFRESH_DOT_STATUS, 1000);
	}
	public interface DisMissListener
	{
		void ondissMiss();
	}
}
