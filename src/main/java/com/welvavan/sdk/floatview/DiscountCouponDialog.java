/*
 * Shows the user's discount coupons in a list and loads more pages as the list scrolls to its end.
 * The constructor stores the first DiscountCouponResp and registers a callback on
 * EventNotifyCenter. The endless scroll listener asks AccountMgr for the page that begins at the
 * response's start, and the answer arrives as an EVENT_MY_DISCOUNT_COUPON event. That handler
 * appends the page or replaces the data, updates the start and more cursor, and refreshes the
 * adapter, so the response object is the state that the adapter, the scroll listener and the
 * callback share.
 */
package com.welvavan.sdk.floatview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.UtilsEndlessListScrollListener;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.data.CouponInfo;
import com.welvavan.sdk.login.data.DiscountCouponResp;

/**
 * 所有折扣劵都在此显示
 */
public class DiscountCouponDialog extends Dialog {

  private Context mContext;
  private DiscountCouponResp mDiscountCouponResp;
  /**
   * A tag for each instance, sent with every page request and checked on every response, so a
   * dialog ignores coupon lists that another instance requested.
   */
  private String mUniqueTag = String.valueOf(System.currentTimeMillis());
  private ImageView mIvBack;
  private TextView mTvCouponEmptyTip;
  private ListView mLvCouponList;
  private UtilsEndlessListScrollListener mEndlessListener;
  private BaseAdapter mDiscountCouponAdapter = new BaseAdapter() {

    @Override
    public int getCount() {
      return UtilsFunction.size(mDiscountCouponResp.couponList);
    }

    @Override
    public Object getItem(int position) {
      return mDiscountCouponResp.couponList.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        holder = new ViewHolder();

        int layoutId = HResources.layout("hlx_item_my_discount_coupon");
        convertView = LayoutInflater.from(mContext).inflate(layoutId, null);

        int firstItemSplitId = HResources.id("first_item_split");
        int tvDecreaseId = HResources.id("tv_decrease");
        int tvLimitId = HResources.id("tv_limit");
        int tvTitleId = HResources.id("tv_title");
        int tvDetailId = HResources.id("tv_detail");

        holder.firstItemSplit = convertView.findViewById(firstItemSplitId);
        holder.tvDecrease = (TextView) convertView.findViewById(tvDecreaseId);
        holder.tvLimit = (TextView) convertView.findViewById(tvLimitId);
        holder.tvTitle = (TextView) convertView.findViewById(tvTitleId);
        holder.tvDetail = (TextView) convertView.findViewById(tvDetailId);

        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      // Only the first row shows the top divider view, and recycled rows must hide it again.
      if (position == 0) {
        holder.firstItemSplit.setVisibility(View.VISIBLE);
      } else {
        holder.firstItemSplit.setVisibility(View.GONE);
      }

      CouponInfo couponInfo = mDiscountCouponResp.couponList.get(position);

      holder.tvDecrease.setText(String.valueOf(couponInfo.decrease));
      // Label for the spending threshold; for example, a doorsill of 100 gives 满100可用.
      holder.tvLimit.setText("满" + couponInfo.doorsill + "可用");
      holder.tvTitle.setText(couponInfo.title);
      holder.tvDetail.setText(couponInfo.detail);

      return convertView;
    }

    class ViewHolder {

      View firstItemSplit;
      TextView tvDecrease, tvLimit, tvTitle, tvDetail;
    }
  };

  /**
   * The event callback is registered here at construction and on each attach, and removed in
   * onDetachedFromWindow.
   */
  public DiscountCouponDialog(@NonNull Context context, int themeResId,
      @NonNull DiscountCouponResp discountCouponResp) {
    super(context, themeResId);
    init(context, discountCouponResp);
  }

  public DiscountCouponDialog(@NonNull Context context,
      @NonNull DiscountCouponResp discountCouponResp) {
    this(context, HResources.style("HLX_Dialog"), discountCouponResp);
  }

  private void init(Context context, DiscountCouponResp discountCouponResp) {
    mContext = context;
    mDiscountCouponResp = discountCouponResp;

    EventNotifyCenter.add(SdkEvent.class, mLoginCallback);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int layoutId = HResources.layout("hlx_layout_my_discount_coupon");
    View rootView = LayoutInflater.from(mContext).inflate(layoutId, null, false);
    // Views are looked up before the listeners are attached and the adapter is set, because both
    // steps use the fields that initViews fills.
    initViews(rootView);
    initListener();
    initLocalOperation();
    setContentView(rootView);
  }

  private void initViews(View rootView) {
    int ivBackId = HResources.id("back");
    int tvCouponEmptyTipId = HResources.id("tv_coupon_empty_tip");
    int lvCouponListId = HResources.id("lv_coupon_list");
    mIvBack = (ImageView) rootView.findViewById(ivBackId);
    mTvCouponEmptyTip = (TextView) rootView.findViewById(tvCouponEmptyTipId);
    mLvCouponList = (ListView) rootView.findViewById(lvCouponListId);
    mEndlessListener = new UtilsEndlessListScrollListener(mLvCouponList);
  }

  private void initListener() {
    mIvBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DiscountCouponDialog.this.dismiss();
      }
    });

    mEndlessListener.setListener(new UtilsEndlessListScrollListener.EndlessListener() {
      @Override
      public void onLoadData() {
        // Requests 20 coupons from the current start offset; the result comes back through
        // mLoginCallback, not as a return value.
        AccountMgr.getInstance().requestMyDiscountCouponList(mUniqueTag, mDiscountCouponResp.start,
            20);
      }

      @Override
      public boolean shouldLoadData() {
        // With no response the listener is told that loading has finished, so it is not left
        // waiting; otherwise paging continues while the server reports more > 0.
        if (mDiscountCouponResp == null) {
          mEndlessListener.onLoadComplete();
          return false;
        }
        return mDiscountCouponResp.more > 0;
      }
    });

    mLvCouponList.setOnScrollListener(mEndlessListener);
  }

  private void initLocalOperation() {
    setCanceledOnTouchOutside(false);

    mLvCouponList.setAdapter(mDiscountCouponAdapter);
    // The empty tip reflects only the coupons passed to the constructor and is set once, here,
    // when the dialog is created.
    if (mDiscountCouponAdapter.getCount() == 0) {
      mTvCouponEmptyTip.setVisibility(View.VISIBLE);
    } else {
      mTvCouponEmptyTip.setVisibility(View.GONE);
    }
  }

  private CallbackHandler mLoginCallback = new CallbackHandler() {
    @SuppressWarnings("unused")
    @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_MY_DISCOUNT_COUPON)
    public void onRecvMyDiscountCouponList(String tag, int start, boolean success, DiscountCouponResp discountCouponResp) {
      // Responses with other tags belong to other instances and are dropped before they touch the
      // scroll listener.
      if (!mUniqueTag.equals(tag)) {
        return;
      }
      // The load is completed on both success and failure, so the scroll listener can request
      // again.
      mEndlessListener.onLoadComplete();
      if (success) {
        // A start of 0 is a fresh first page and replaces the whole response; any other start is a
        // later page. For example, start 20 appends its coupons and moves the cursor to the
        // returned start and more.
        if (start != 0) {
          mDiscountCouponResp.couponList.addAll(discountCouponResp.couponList);
          mDiscountCouponResp.start = discountCouponResp.start;
          mDiscountCouponResp.more = discountCouponResp.more;
        } else {
          mDiscountCouponResp = discountCouponResp;
        }
        mDiscountCouponAdapter.notifyDataSetChanged();
      } else {
        String tip;
        // Uses the server's message when there is one, and falls back to a fixed network-failure
        // text when the response is null or its msg is empty.
        if (discountCouponResp != null && !UtilsFunction.empty(discountCouponResp.msg)) {
          tip = discountCouponResp.msg;
        } else {
          tip = "网络请求失败，请重试";
        }
        UIHelper.toast(mContext, tip);
      }
    }
  };

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registers again when the same dialog is shown after a dismissal.
    EventNotifyCenter.add(SdkEvent.class, mLoginCallback);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Without this removal the event center would keep delivering coupon events to a dismissed
    // dialog.
    EventNotifyCenter.remove(mLoginCallback);
  }
}
