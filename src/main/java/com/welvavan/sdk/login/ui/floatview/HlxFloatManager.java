/*
 * Manages an in-game floating button and a scrolling marquee strip, both added straight to the
 * activity's WindowManager. Clicking the button opens a side popup of icons, each opening its own
 * dialog. Network results arrive as SdkEvent callbacks through EventNotifyCenter and are routed
 * into those dialogs. One main-thread Handler runs the repeating marquee-fetch, marquee-show and
 * message-count loops. Callers must call create() before show(), hide() or the shake sensor have
 * anything to act on, and destory() undoes create().
 */
package com.welvavan.sdk.login.ui.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.welvavan.sdk.NoticeType;
import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.floatview.BottomDialog;
import com.welvavan.sdk.floatview.BulletinBean;
import com.welvavan.sdk.floatview.GiftCodeList;
import com.welvavan.sdk.floatview.GiftCodeRes;
import com.welvavan.sdk.floatview.GiftList;
import com.welvavan.sdk.floatview.HlxBulletinDialog;
import com.welvavan.sdk.floatview.HlxCustomerDialog;
import com.welvavan.sdk.floatview.HlxGiftDialog;
import com.welvavan.sdk.floatview.HlxNoticeDialog;
import com.welvavan.sdk.floatview.HlxRebateDialog;
import com.welvavan.sdk.floatview.HlxUserDialog;
import com.welvavan.sdk.floatview.MarqueeBean;
import com.welvavan.sdk.floatview.MarqueeList;
import com.welvavan.sdk.floatview.NoticeList;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsScreen;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.HttpMgr;
import com.welvavan.sdk.login.LoginUri;
import com.welvavan.sdk.login.Session;
import com.welvavan.sdk.login.utils.SessionStorage;

public class HlxFloatManager {
	private static final String TAG = "HlxFloatManager";
	
	/**
	 * Handler message codes. Each code's branch in mHandler re-arms itself, except HIDE_MARQUEE,
	 * which fires once per display.
	 */
	private static final int SHOW_MARQUEE = 3;
	private static final int HIDE_MARQUEE = 4;
	private static final int GET_MARQUEE = 2;
	private static final int COUNT_MSG = 5;
	
	/**
	 * Page size for notice and system message requests; the event handlers also use it to tell a
	 * follow-on page from a first page.
	 */
	private static final int PAGE_SIZE = 20;
	
	/**
	 * Both loops repeat every 120000 ms.
	 */
	private static final int SHOW_MARQUEE_INTERVAL = 2 * 60 * 1000;
	private static final int COUNT_MSG_INTERVAL = 2 * 60 * 1000;
	
	//获取跑马灯列表信息间隔为5min
	private static final int GET_MARQUEE_INTERVAL = 5 * 60 * 1000;
	
	/**
	 * The activity supplies the window service, sensor service, dialogs and inflated layouts, so
	 * everything here is bound to its lifetime.
	 */
	private Activity mContext;
	private WindowManager windowManager;
	
	/**悬浮按钮布局样式**/
	private WindowManager.LayoutParams windowParams_float = new WindowManager.LayoutParams();
	
	/**跑马灯布局样式**/
	private WindowManager.LayoutParams windowParams_marquee = new WindowManager.LayoutParams();
	
	/**悬浮按钮**/
	private HlxFloatView floatView = null;
	
	/**
	 * Set by create() and cleared by destory(); it keeps the views from being added to, or removed
	 * from, the WindowManager twice.
	 */
	private boolean isDisplay = false;
	
	//悬浮按钮的左右展开
	private PopupWindow popupWindow;
	/**
	 * Inflated anew on each button click; refreshFloatTabStatus() and startAnimation() act on
	 * whichever inflation is current.
	 */
	private View popupView;

	private GiftCodeList mData;
	private Animation rebateAnimEnter;
	private Animation giftAnimEnter;
	private Animation profileAnimEnter;
	private Animation serviceAnimEnter;
	private Animation noticeAnimEnter;
	private Animation rotationEnter;
	
	private Animation rebateAnimExit;
	private Animation giftAnimExit;
	private Animation profileAnimExit;
	private Animation serviceAnimExit;
	private Animation noticeAnimExit;
	
	private HlxRebateDialog mHlxRebateDialog;
	private HlxGiftDialog mHlxGiftDialog;
	private HlxNoticeDialog mHlxNoticeDialog; // 通知公告
	private BottomDialog mBottomDialog;
	private HlxNoticeDialog mSysMsgDialog; // 资讯中心
	
	/**
	 * Dismisses the bottom dialog; showBottomDialog() posts it after 2000 ms and removes any
	 * pending copy first, so each new gift claim restarts the countdown.
	 */
	private Runnable mRunnable;
	/**
	 * Read from preferences on each click; it picks the popup layout, its gravity and whether the
	 * logo rotates.
	 */
	private boolean isRight;
	/**
	 * Delay before the popup is built, in ms; set on each click.
	 */
	private int postDelayedTime = 20;
	private boolean isHide;
	
	private PreferebceManager mPreferenceManager;
	
	/**跑马灯背景view**/
	private HlxFloatMarqueeView floatMarqueeView = null;
	private HlxBulletinDialog mHlxBulletinDialog;

	
	/**
	 * Only stores the activity; windows, dialogs and listeners are set up in create() through
	 * init().
	 */
	public HlxFloatManager(Activity mContext) {
		this.mContext = mContext;
	}

	/**
	 * The dialogs are built once per create() and reused on each open, so their loaded data
	 * persists between openings.
	 */
	private void initDialog() {
		mHlxGiftDialog = new HlxGiftDialog(mContext, HResources.style("HLX_Dialog"));
		mHlxGiftDialog.setHandler(mHandler);
		mHlxNoticeDialog = new HlxNoticeDialog(mContext, HResources.style("HLX_Dialog"), 0);//0 系统公告
		mHlxBulletinDialog = new HlxBulletinDialog(mContext, HResources.style("HLX_Dialog")); // 公告
		mBottomDialog = new BottomDialog(mContext, HResources.style("HLX_LightDialog"));
		mSysMsgDialog = new HlxNoticeDialog(mContext, HResources.style("HLX_Dialog"), 1);
		//bottomlayout的消失
		mRunnable = new Runnable() {

			@Override
			public void run() {
				// Runs on mHandler's main looper, so the dismissal happens on the UI thread.
				mBottomDialog.dismiss();
			}
		};
	}

	/**
	 * Each icon gets its own Animation instance, so the start offsets set on the profile and
	 * service animations touch no other icon.
	 */
	private void initAnimation() {
		rebateAnimEnter = getEnterAnimation();
		giftAnimEnter = getEnterAnimation();
		profileAnimEnter = getEnterAnimation();
		serviceAnimEnter = getEnterAnimation();
		noticeAnimEnter = getEnterAnimation();
		//悬浮按钮的动画
		rotationEnter = new RotateAnimation(-30, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// Fill-after keeps the logo at its final 0 degree angle after the 300 ms turn from -30
		// degrees.
		rotationEnter.setFillAfter(true);
		rotationEnter.setDuration(300);
		
		rebateAnimExit = getExitAnimation();
		giftAnimExit = getExitAnimation();
		profileAnimExit = getExitAnimation();
		serviceAnimExit = getExitAnimation();
		noticeAnimExit = getExitAnimation();
	}

	/**
	 * Shrinks the view from full size to nothing about its centre in 300 ms, speeding up, and
	 * fill-after keeps it invisible at the end.
	 */
	private Animation getExitAnimation() {
		Animation exitAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		exitAnimation.setDuration(300);
		exitAnimation.setFillAfter(true);
		exitAnimation.setInterpolator(new AccelerateInterpolator());
		return exitAnimation;
	}

	/**
	 * Grows the view from nothing to full size about its centre in 300 ms; the mirror of
	 * getExitAnimation().
	 */
	private Animation getEnterAnimation() {
		Animation enterAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		enterAnimation.setDuration(300);
		enterAnimation.setFillAfter(true);
		enterAnimation.setInterpolator(new AccelerateInterpolator());
		return enterAnimation;
	}

	/**
	 * Returns at once if the views are already up. Otherwise it creates both windows and starts
	 * the gift, marquee, notice and count requests plus the count loop.
	 */
	public void create() {
		if (isDisplay) {
			return;
		}
		// init() must run first: it sets windowManager and registers mCallbak before any request
		// can post a result.
		init();
		
		floatView = new HlxFloatView(mContext, windowParams_float, windowManager);
		floatView.setNoDuplicateClickListener(floatViewClick);
		windowManager.addView(floatView, windowParams_float);
		isDisplay = true;
		
		// The marquee window is added but kept GONE; showMarquee() makes it visible only when it
		// has items to show.
		floatMarqueeView = new HlxFloatMarqueeView(mContext, windowParams_marquee, windowManager);
		windowManager.addView(floatMarqueeView, windowParams_marquee);
		floatMarqueeView.setVisibility(View.GONE);
		
		// Both calls pass true. Any EVENT_MARQUEE_LIST that carries showNow true starts the
		// marquee loops in onMarqueeList.
		HttpMgr.getInstance().getGiftList(0, true);
		HttpMgr.getInstance().getMarqueeList(true);
		HttpMgr.getInstance().getNoticeList(0, PAGE_SIZE); // 更新公告信息
		HttpMgr.getInstance().getMsgCount();
        // getMsgCount() was called just above, and the COUNT_MSG branch calls it again, so the
        // first round asks twice.
        mHandler.sendEmptyMessage(COUNT_MSG); // 更新消息个数
	}

	/**
	 * Does nothing before create(), when floatView is still null.
	 */
	public void show() {
		if (floatView != null) {
			floatView.show();
		}
	}

	/**
	 * Closes the popup at once, with no exit animation, then hides the button; popupWindow is
	 * cleared so later code sees no popup.
	 */
	public void hide() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (floatView != null) {
			floatView.hide();
		}
	}

	/**
	 * Registers mCallbak, so destory() must remove it; a later create() registers it again.
	 */
	private void init() {
		mPreferenceManager = PreferebceManager.getInstance();
		windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		EventNotifyCenter.add(SdkEvent.class, mCallbak);
		initDialog();
		initAnimation();
		HttpMgr.getInstance().getBulletin();
	}
	
	private SensorManager mSensorManager;
	
	/**
	 * 时刻监听手机的加速度
	 */
	public void registerSensorOpenFloatView() {
		// A second call while a listener is registered is a no-op; unregisterSensor() clears the
		// field so registering can happen again.
		if (mSensorManager != null) {
			return;
		}
		
		// Only the default accelerometer is used, at the normal delay rate.
		mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager != null) {
			Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			mSensorManager.registerListener(mSensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	public void unregisterSensor() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mSensorEventListener);
			mSensorManager = null;
		}
	}

	private SensorEventListener mSensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			// Values are in m/s². Any axis at 16 or more, well above gravity's roughly 9.8, counts
			// as a shake: for example x=17, y=2, z=9 fires.
			if ((Math.abs(x) >= 16) || (Math.abs(y) >= 16) || (Math.abs(z) >= 16)) {
				show();
				// A single shake shows the button and stops listening, so it fires at most once
				// per registration.
				unregisterSensor();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	/**
	 * Returns at once unless create() ran; then it undoes create() in turn.
	 */
	public void destory() {
		if (!isDisplay) {
			return;
		}
		
		// A null token clears every pending message and runnable, which stops the marquee-fetch,
		// marquee-show, hide and count loops together.
		mHandler.removeCallbacksAndMessages(null);
		floatView.removeMessages();
		EventNotifyCenter.remove(mCallbak);
		
		// The popup is closed at once, as hide() does, before its anchor window goes.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		// Both views were added in create(), and isDisplay guards against removing them twice.
		windowManager.removeView(floatView);
		windowManager.removeView(floatMarqueeView);
		unregisterSensor();
		isDisplay = false;
	}

	/**
	 * On each click it reads the button's hidden state and side, then builds and shows a new popup
	 * after a short delay.
	 */
	private NoDuplicateClickListener floatViewClick = new NoDuplicateClickListener() {

		@Override
		public void onNoDulicateClick(View v) {
			// If the button reports itself hidden, the popup waits 100 ms instead of 20 ms before
			// it is built.
			isHide = floatView.isHide();
			isRight = mPreferenceManager.isDisplayRight();

			if (isHide) {
				postDelayedTime = 100;
			} else {
				postDelayedTime = 20;
			}

			isHide = false;

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Right and left layouts are separate resources; either one must hold the
					// iv_rebate, iv_gift, iv_profile, iv_customer_service, iv_notice and
					// second_logo ids used below.
					if (isRight) {
						popupView = View.inflate(mContext, HResources.layout("hlx_logo_right"), null);
					} else {
						popupView = View.inflate(mContext, HResources.layout("hlx_logo_left"), null);
					}

					 // The rebate icon shows only when the SDK config enables rebates.
					 ImageView ivRebate = (ImageView) popupView.findViewById(HResources.id("iv_rebate"));
					 if (SdkConfig.getInstance().isOpenRebate()) {
						 ivRebate.setVisibility(View.VISIBLE);
					 } else {
						 ivRebate.setVisibility(View.GONE);
					 }
					
					// initView() sets the tab icons and click listeners on the new popupView, so
					// it must run before the popup is shown.
					initView();
					popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

				    // Tapping the logo in the popup starts the animated close.
				    popupView.findViewById(HResources.id("second_logo")).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {							
							dismissPopupWindow();
						}
					});
					
					/* PopupWindow配置 */
					popupWindow.setTouchable(true);
					// A background drawable lets the outside-touchable setting dismiss the popup
					// when the user taps outside it.
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					popupWindow.setOutsideTouchable(true);
					// setAttachedInDecor exists only from API 22, hence the version check.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
						popupWindow.setAttachedInDecor(false);
					}
					
					/* 控制popupWindow消失 */
					popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// 200 ms after any dismissal the button's timer restarts; if
							// popupWindow then refers to a popup that is showing, that one is
							// closed too.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									floatView.startTimerCount();
									if (popupWindow != null && popupWindow.isShowing()) {
										popupWindow.dismiss();
									}
								}
							}, 200);
						}
					});

					// The button's own dismiss signal runs the same animated close as tapping the
					// logo.
					floatView.setDismissListener(new HlxFloatView.DisMissListener() {
						@Override
						public void ondissMiss() {
							dismissPopupWindow();
						}
					});
					// The popup opens on the button's side of the screen and its icons animate in.
					if (isRight) {
						popupWindow.showAtLocation(floatView, Gravity.RIGHT, 0, 0);
						showAnimationEnter();
					} else {
						popupWindow.showAtLocation(floatView, Gravity.LEFT, 0, 0);
						showAnimationEnter();
					}
				}
			}, postDelayedTime);
		}
	};
	
	//获取游戏列表和marquee显示,领取，count
	private CallbackHandler mCallbak = new CallbackHandler() {
		
		// Push results only update the stored gift max id and ask for a float refresh when a new
		// gift exists; they never touch the dialog.
		@EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_GIFT_LIST)
		public void onGiftList(boolean success, GiftList list, int type, boolean isPush) {
			if (isPush) {
				if (success && list != null) {
					AccountMgr.getInstance().setGiftMaxId(list.maxId);

					if (AccountMgr.getInstance().hasNewGiftMsg()) {
						EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_REFRESH_FLOAT);
					}
				}
				return;
			}

			// Dialog results are dropped unless the gift dialog is built and initialised and is on
			// the tab the response is for.
			if (mHlxGiftDialog == null || !mHlxGiftDialog.isInit()) {
				return;
			}
			if (mHlxGiftDialog.getType() != type) {
				return;
			}
			if (success) {
				// An empty list shows the server's empty text; otherwise any earlier empty tip is
				// hidden before the data is set.
				if (list.list.size() == 0) {
					mHlxGiftDialog.setEmptyTip(list.emptyTips);
				} else {
					mHlxGiftDialog.hideEmptyTip();
				}

				AccountMgr.getInstance().setGiftMaxId(list.maxId);
				mHlxGiftDialog.setGiftListData(list);
			} else {
				UIHelper.toast(mContext, list != null ? list.msg : mContext.getString(HResources.string("hlx_network_error")));
			}
		}
		
		// Claimed gift codes, paged. A response whose start exceeds PAGE_SIZE (20), such as 40, is
		// appended to the dialog's data; a start of 20 or less replaces it.
		@EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_GIFT_CODE)
		public void onGiftCode(boolean success, GiftCodeList list, int type) {
			if (mHlxGiftDialog == null || mHlxGiftDialog.getType() != type || !mHlxGiftDialog.isInit()) {
				return;
			}

			// onLoadComplete() runs before the success check, so the dialog's loading state also
			// ends on failure.
			GiftCodeList data = mHlxGiftDialog.getData();
			mHlxGiftDialog.onLoadComplete();

			if (success) {
				if (list.start > PAGE_SIZE) {
					data.start = list.start;
					data.more = list.more;
					data.list.addAll(list.list);

					list = data;
				}

				if (list.list.size() == 0) {
					mHlxGiftDialog.setEmptyTip("亲，您还没有领取过礼包");
				} else {
					mHlxGiftDialog.hideEmptyTip();
				}

				mHlxGiftDialog.setGiftCodeData(list);
			} else {
				UIHelper.toast(mContext, list != null ? list.msg : mContext.getString(HResources.string("hlx_network_error")));
			}
		}
		
		// After a successful claim the bottom dialog appears and the gift dialog gets the claimed
		// gift's id; on failure a toast shows the server message or a network error.
		@EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_GIFT_GET)
		public void onGiftGet(boolean success, GiftCodeRes res, int giftId) {
			if (mBottomDialog == null) {
				return;
			}
			if (mHlxGiftDialog == null || !mHlxGiftDialog.isInit()) {
				return;
			}
			if (success) {
				showBottomDialog();
				mHlxGiftDialog.setGiftData(giftId);
			} else {
				UIHelper.toast(mContext, res != null ? res.msg : mContext.getString(HResources.string("hlx_network_error")));
			}
			
		}

        // Stores the three notice max ids and refreshes the button badge before the dialog check,
        // so the badge updates even when the notice dialog was never opened.
        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_NOTICE_LIST)
        public void onNoticeList(boolean success, NoticeList list) {
        	if (success) {
        		AccountMgr.getInstance().setMaxNoticeId(NoticeType.NOTICE_GLOBAL, list.globalMaxNoticeId);
        		AccountMgr.getInstance().setMaxNoticeId(NoticeType.NOTICE_AGENT, list.agentMaxNoticeId);
        		AccountMgr.getInstance().setMaxNoticeId(NoticeType.NOTICE_GAME, list.gameMaxNoticeId);

				if (floatView != null) {
					floatView.refreshView();
				}
			}
        	// Past this point the dialog is updated with the same paging merge as onGiftCode:
        	// start above 20 appends, otherwise it replaces.
        	if (mHlxNoticeDialog == null || !mHlxNoticeDialog.isInit()) {
                return;
            }

            NoticeList data = mHlxNoticeDialog.getData();
            mHlxNoticeDialog.onLoadComplete();

            if (success) {
                if (list.start > PAGE_SIZE) {
                    data.start = list.start;
                    data.more = list.more;
                    data.list.addAll(list.list);

                    list = data;
                }

                if (list.list.size() == 0) {
                    mHlxNoticeDialog.setEmptyTip("暂无公告哦~~");
                } else {
                    mHlxNoticeDialog.hideEmptyTip();
                }

                mHlxNoticeDialog.setData(list);
            } else {
                UIHelper.toast(mContext, list != null ? list.msg : mContext.getString(HResources.string("hlx_network_error")));
            }
        }

        // Same paging merge as the notice list, but for the system message dialog.
        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_SYSMSG_LIST)
        public void onSysMsgList(boolean success, NoticeList list, int start) {
        	if (mSysMsgDialog == null || !mSysMsgDialog.isInit()) {
                return;
            }

            NoticeList data = mSysMsgDialog.getData();
            mSysMsgDialog.onLoadComplete();

            if (success) {
                if (list.start > PAGE_SIZE) {
                    data.start = list.start;
                    data.more = list.more;
                    data.list.addAll(list.list);

                    list = data;
                }

                if (list.list.size() == 0) {
                    mSysMsgDialog.setEmptyTip("没有新的消息~~");
                } else {
                    mSysMsgDialog.hideEmptyTip();
                }

                mSysMsgDialog.setData(list);

                // Only a reply to a first-page request (start 0) resets the system message count
                // to zero and refreshes the badge.
                if (start == 0) {
                    AccountMgr.getInstance().setSysCount(0L);                    
                    if (floatView != null) {
    					floatView.refreshView();
    				}
                }
            } else {
                UIHelper.toast(mContext, list != null ? list.msg : mContext.getString(HResources.string("hlx_network_error")));
            }
        }
        
        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_REFRESH_FLOAT)
        public void onRefreshFloat() {
            if (floatView != null) {
            	floatView.refreshView();
            }
        }
        
        // Starts the first-page request and then opens the dialog; the result fills it through
        // onSysMsgList.
        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_SHOW_SYSMSG)
        public void onShowSysMsg() {
        	if (mSysMsgDialog != null) {
				HttpMgr.getInstance().getSysMsgList(0, PAGE_SIZE);
				mSysMsgDialog.show();
            }
        }
        
        // The bulletin dialog is shown only for a successful result with a non-empty title; show()
        // is called before setData().
        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_BULLETIN)
        public void onBulletin(boolean success, BulletinBean bean) {
        	if (success && bean != null && !UtilsFunction.empty(bean.title)) {
        		if (mHlxBulletinDialog != null) {
        			mHlxBulletinDialog.show();
        			mHlxBulletinDialog.setData(bean);
        		}
        	}
		}
        
        // Every successful result is saved to SessionStorage. Only results with showNow true also
        // start the loops and show items at once.
        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_MARQUEE_LIST)
		public void onMarqueeList(boolean success, MarqueeList list, boolean showNow) {
			if (success) {
				SessionStorage.shareInstance().updateMarqueeFromNet(list);
			} 
			// GET_MARQUEE starts after 5 minutes and SHOW_MARQUEE after 2 minutes; from then on
			// each branch re-arms itself in mHandler.
			if (showNow) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(GET_MARQUEE);
					}
				}, GET_MARQUEE_INTERVAL);
				showMarquee(true);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(SHOW_MARQUEE);					
					}
				}, SHOW_MARQUEE_INTERVAL);
			}
		}
	};
	
	/*************************************************Animation****************************/
	private void startAnimation(Animation rebate, Animation gift, Animation profile, Animation service, Animation notice) {
		// Looks up the icons in popupView. The guard only checks that a popup exists, which is
		// true once a click has built one.
		if (popupWindow != null) {
			popupView.findViewById(HResources.id("iv_rebate")).startAnimation(rebate);
			popupView.findViewById(HResources.id("iv_gift")).startAnimation(gift);
			popupView.findViewById(HResources.id("iv_profile")).startAnimation(profile);
			popupView.findViewById(HResources.id("iv_customer_service")).startAnimation(service);
			popupView.findViewById(HResources.id("iv_notice")).startAnimation(notice); // 帮助中心/公告的动画
		}
	}

	private void showAnimationEnter() {
		// Rebate, gift and notice start at once, profile after 80 ms and service after 160 ms,
		// giving a stagger.
		profileAnimEnter.setStartOffset(80);
		serviceAnimEnter.setStartOffset(80 * 2);
		// On the left layout the logo also turns from -30 degrees; setAnimation starts it when the
		// view is next drawn.
		if (!isRight) {
			popupView.findViewById(HResources.id("second_logo")).setAnimation(rotationEnter);
		}
		startAnimation(rebateAnimEnter, giftAnimEnter, profileAnimEnter, serviceAnimEnter, noticeAnimEnter);
	}

	/**
	 * Does nothing without a popup; otherwise it plays the exit animations and closes the popup
	 * when they end.
	 */
	private void dismissPopupWindow() {
		if (popupWindow != null) {
			// Service exits last (160 ms offset plus 300 ms), so its end listener closes the popup
			// after every icon is gone.
			profileAnimExit.setStartOffset(80);
			serviceAnimExit.setStartOffset(80 * 2);
			// Each call replaces the listener on the shared serviceAnimExit instance, so only the
			// latest one runs.
			serviceAnimExit.setAnimationListener(new AnimationListernerAdapter() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// hide() may have closed the popup during the animation.
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					popupWindow = null;
				}
			});
			startAnimation(rebateAnimExit, giftAnimExit, profileAnimExit, serviceAnimExit, noticeAnimExit);
		}
	}
	
	/**
	 * Updates the badge on the floating button and, if a popup has been built, its tab icons.
	 */
	public void refreshDotStatus() {
		if (floatView != null) {
			floatView.refreshDotStatus();
		}

		refreshFloatTabStatus();
	}
	
	/**
	 * Each of the gift, profile and notice icons swaps between its dotted and plain drawable based
	 * on AccountMgr's flags.
	 */
	private void refreshFloatTabStatus() {
		// Nothing to update until the first click has inflated a popup.
		if (popupView == null) {
			return;
		}
		if (AccountMgr.getInstance().hasNewGiftMsg()) {
			((ImageView) popupView.findViewById(HResources.id("iv_gift"))).setImageResource(HResources.drawable("hlx_image_gift_dot_selector"));
		} else {
			((ImageView) popupView.findViewById(HResources.id("iv_gift"))).setImageResource(HResources.drawable("hlx_image_gift"));
		}
		if (AccountMgr.getInstance().hasUserTip()) {
			((ImageView) popupView.findViewById(HResources.id("iv_profile"))).setImageResource(HResources.drawable("hlx_user_dot_selector"));
		} else {
			((ImageView) popupView.findViewById(HResources.id("iv_profile"))).setImageResource(HResources.drawable("hlx_user_selector"));
		}
		if (AccountMgr.getInstance().hasNewNotice()) {
			((ImageView) popupView.findViewById(HResources.id("iv_notice"))).setImageResource(HResources.drawable("hlx_image_notice_dot"));
		} else {
			((ImageView) popupView.findViewById(HResources.id("iv_notice"))).setImageResource(HResources.drawable("hlx_image_notice"));
		}
	}
	
	/**
	 * 取消定时
	 */
	public void cancelTimerCount() {
		// Stops both of the button's timers; show() or a popup dismissal will later restart one.
		if (floatView != null) {
			floatView.cancelTimerCount();
			floatView.cancelSecondTimerCount();
		}
	}
	
	/**
	 * Sizes the notice dialog and wires the popup icons; the rebate and profile icons need a login
	 * and show a toast otherwise.
	 */
	private void initView() {
		final int width;
		final int height;
		// Both sides use 80% of the screen, e.g. 1080x1920 gives 864x1536, applied to the notice
		// dialog window each time it opens.
		width = (int) (UtilsScreen.getScreenWidth(mContext) * 0.8);
		height = (int) (UtilsScreen.getScreenHeight(mContext) * 0.8);

		refreshFloatTabStatus();

		popupView.findViewById(HResources.id("iv_rebate")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AccountMgr.getInstance().isLogin()) {
					UIHelper.toast(mContext, "请先登录");
					return;
				}

				mHlxRebateDialog = new HlxRebateDialog(mContext, HResources.style("HLX_Dialog"));
				mHlxRebateDialog.show();
				mHlxRebateDialog.loadUrl(LoginUri.REBATE_URL);
			}
		});

		popupView.findViewById(HResources.id("iv_gift")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for tab 0 as a non-push request, so onGiftList fills the dialog; then
				// clears the new-gift flag and refreshes the badges.
				HttpMgr.getInstance().getGiftList(0, false);
				mHlxGiftDialog.show();
				if (AccountMgr.getInstance().hasNewGiftMsg()) {
					((ImageView) popupView.findViewById(HResources.id("iv_gift"))).setImageResource(HResources.drawable("hlx_image_gift"));
					AccountMgr.getInstance().clearGiftMsg();
					refreshDotStatus();
				}
			}
		});

		popupView.findViewById(HResources.id("iv_profile")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AccountMgr.getInstance().isLogin()) {
					UIHelper.toast(mContext, "请先登录");
					return;
				}

				HlxUserDialog userDialog = new HlxUserDialog(mContext, HlxFloatManager.this);
				userDialog.show();
			}
		});

		popupView.findViewById(HResources.id("iv_customer_service")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HlxCustomerDialog dialog = new HlxCustomerDialog(mContext, HResources.style("HLX_Dialog"));
				dialog.show();
				dialog.loadUrl(LoginUri.CUSTOMER_SERVICE_URL);
			}
		});

        popupView.findViewById(HResources.id("iv_notice")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	HttpMgr.getInstance().getNoticeList(0, PAGE_SIZE); // 每次点击获取
            	mHlxNoticeDialog.show();

                // The size is set after show(), copying the dialog's current attributes and
                // overriding only the width and height.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(mHlxNoticeDialog.getWindow().getAttributes());
                params.width = width;
                params.height = height;
                mHlxNoticeDialog.getWindow().setAttributes(params);
            }
        });
	}
	
	/**
	 * Shows the claim confirmation at the gift dialog's width and closes it after 2000 ms.
	 */
	private void showBottomDialog() {
		// Removing any pending dismissal first means a second claim within 2 s gets the full 2 s
		// again.
		mHandler.removeCallbacks(mRunnable);
		mBottomDialog.show();
		// When the gift dialog reports zero width, or the bottom dialog has no window, the method
		// stops before resizing or posting the dismissal.
		if (mHlxGiftDialog.getWidth() == 0 || mBottomDialog.getWindow() == null) {
			return;
		}
		mBottomDialog.getWindow().setLayout(mHlxGiftDialog.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
		mHandler.postDelayed(mRunnable, 2000);
	}
	
	/**
	 * Bound to the main looper, so every branch, and every runnable posted here, runs on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Fetches the marquee with showNow false, so the result is only saved, then re-arms
			// after 5 minutes.
			case GET_MARQUEE:
				HttpMgr.getInstance().getMarqueeList(false);
				mHandler.sendEmptyMessageDelayed(GET_MARQUEE, GET_MARQUEE_INTERVAL);
				break;
			// Shows only the items whose interval has passed, then re-arms after 2 minutes.
			case SHOW_MARQUEE:
				showMarquee(false);
				mHandler.sendEmptyMessageDelayed(SHOW_MARQUEE, SHOW_MARQUEE_INTERVAL);
				break;
			case HIDE_MARQUEE:
				if (floatMarqueeView != null) {
					floatMarqueeView.setVisibility(View.GONE);
				} 
				break;
			// Every 2 minutes it uploads a heartbeat when a token exists and fetches the message
			// count.
			case COUNT_MSG: {
				String token = Session.sharedSession().getToken();
	            if (!UtilsFunction.empty(token)) {
	            	AccountMgr.getInstance().uploadUserHeartStatistics(token);
	            }
	            
	            HttpMgr.getInstance().getMsgCount();
	
	            // Re-armed as a posted runnable rather than a delayed message; destory()'s
	            // removeCallbacksAndMessages(null) clears both kinds.
	            mHandler.postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                	mHandler.sendEmptyMessage(COUNT_MSG);
	                }
	            }, COUNT_MSG_INTERVAL);
				break;
			}
			default:
				break;
			}
		}
	};
	
	/**
	 * Picks the due items from the stored marquee, saves their updated counts and times, and shows
	 * them joined in one strip.
	 */
	private void showMarquee(boolean immediately) {
		MarqueeList marquee = SessionStorage.shareInstance().loadMarquee();
		// Returns at once when nothing is stored or the stored list is empty.
		if (marquee == null || UtilsFunction.empty(marquee.list)) {
			return;
		}
		
		MarqueeList showMarquee = new MarqueeList();
		long now = System.currentTimeMillis();
		long interval = marquee.interval * 1000;
		for (MarqueeBean item : marquee.list) {
			// An item is due if it has shows left and either immediately is set or its last show
			// was at least interval seconds ago: interval 300 is 300000 ms, so an item last shown
			// 400000 ms ago is due.
			if (item.count > 0 && (immediately || (now > item.beginTime && (now - item.beginTime) >= interval))) {
				HLog.debug(TAG, "[showMarquee] will show : immediately" + immediately + "; id " + item.id + "; now " + now + "; begin " + item.beginTime + " ;interval " + interval);
				showMarquee.list.add(item);
				// Each shown item's time is reset and its remaining count drops by one, so an item
				// with count 1 is shown once more and then never again.
				item.beginTime = now; // 更新开始的时间
				item.count--;
			}
		}
		
		// The list is saved back even when nothing is due, keeping the stored state in step.
		SessionStorage.shareInstance().updateMarqueeFromLocal(marquee);
		
		if (UtilsFunction.empty(showMarquee.list)) {
			return;
		}
		
		// Position is reset before the new text is set and the view made visible.
		floatMarqueeView.resetViewPosition();
		floatMarqueeView.setVisibility(View.VISIBLE);
		StringBuilder content = new StringBuilder();
		long showTime = 0;
		for (int i = 0; i < showMarquee.list.size(); i++) {
			// Items are numbered as "1.A   2.B   ". The hide delay is the sum of speed seconds, so
			// speeds 5 and 7.5 hide the strip after 12500 ms.
			content.append(i + 1).append(".").append(showMarquee.list.get(i).content).append("   ");
			showTime += (long) (showMarquee.list.get(i).speed * 1000);
		}
		floatMarqueeView.setText(content.toString());
		HLog.debug(TAG, "[showMarquee] showTime is " + showTime);
		
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(HIDE_MARQUEE);
			}
		}, showTime);
	}
}
