/*
 * Shows a modal list of coupons and reports the one the user picks. The constructor stores the
 * list and the preselected coupon id, and resolves every drawable and color up front. onCreate
 * then inflates the layout, wires the back view and attaches the adapter. The adapter draws each
 * CouponInfo in a usable or an unusable style. Changing the checkbox of a usable row posts
 * SdkEvent.EVENT_CHOICE_COUPON with that coupon's id on the UI thread and dismisses the dialog.
 */
package com.welvavan.sdk.pay.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.login.data.CouponInfo;

import java.util.List;

public class CouponChoiceDialog extends Dialog {

	private ImageView mIvBack;
	private ListView mLvCouponList;

	private List<CouponInfo> mCouponList;
	/**
	 * Compared with each usable coupon's couponId to decide which row starts checked; if no coupon
	 * matches, every checkbox starts unchecked.
	 */
	private long mDefaultCouponId;

	/**
	 * Backgrounds for usable rows (bgCoupon*) and unusable rows (bgUnuse*); one instance of each
	 * is shared by all rows.
	 */
	Drawable bgCouponLeft;
	Drawable bgCouponRight;
	Drawable bgUnuseCouponLeft;
	Drawable bgUnuseCouponRight;

	/**
	 * Text colors resolved once in init; these four style usable rows, and the two *Unuse* colors
	 * below style unusable rows.
	 */
	int decreaseColor;
	int doorsillColor;
	int titleColor;
	int detailColor;

	int titleUnuseColor;
	int detailUnuseColor;

	private Context mContext;

	public CouponChoiceDialog(@NonNull Context context, @NonNull List<CouponInfo> couponList, long defaultCouponId) {
		this(context, HResources.style("HLX_Dialog"), couponList, defaultCouponId);
	}

	public CouponChoiceDialog(@NonNull Context context, int themeResId, @NonNull List<CouponInfo> couponList,
			long defaultCouponId) {
		super(context, themeResId);
		init(context, couponList, defaultCouponId);
	}

	/**
	 * Runs from the constructor, before onCreate, so the resources are ready by the time the
	 * adapter is attached and rows are drawn.
	 */
	private void init(Context context, List<CouponInfo> couponList, long defaultCouponId) {
		mContext = context;
		mCouponList = couponList;
		mDefaultCouponId = defaultCouponId;

		bgCouponLeft = mContext.getResources().getDrawable(HResources.drawable("hlx_bg_discount_coupon_left"));
		bgCouponRight = mContext.getResources().getDrawable(HResources.drawable("hlx_bg_discount_coupon_right"));
		bgUnuseCouponLeft = mContext.getResources().getDrawable(HResources.drawable("hlx_bg_coupon_unuse_left"));
		bgUnuseCouponRight = mContext.getResources().getDrawable(HResources.drawable("hlx_bg_coupon_unuse_right"));

		decreaseColor = mContext.getResources().getColor(HResources.color("hlx_coupon_decrease"));
		doorsillColor = mContext.getResources().getColor(HResources.color("hlx_text_primary"));
		titleColor = mContext.getResources().getColor(HResources.color("hlx_text_fifth"));
		detailColor = mContext.getResources().getColor(HResources.color("hlx_text_second"));

		titleUnuseColor = mContext.getResources().getColor(HResources.color("hlx_split_third"));
		detailUnuseColor = mContext.getResources().getColor(HResources.color("hlx_split_color"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated without a parent, so layout params on the layout's root are not applied; the
		// view becomes the content only after its listener and adapter are set.
		final View view = LayoutInflater.from(mContext).inflate(HResources.layout("hlx_layout_coupon_choice"), null,
				false);
		initViews(view);
		initListener();
		initLocalOperation();
		setContentView(view);
	}

	private void initViews(View view) {
		mIvBack = (ImageView) view.findViewById(HResources.id("back"));
		mLvCouponList = (ListView) view.findViewById(HResources.id("lv_coupon_list"));
	}

	private void initListener() {
		mIvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void initLocalOperation() {
		setCanceledOnTouchOutside(false);
		mLvCouponList.setAdapter(mDiscountCouponAdapter);
	}

	/**
	 * This field initializer runs before the constructor body, so mCouponList is still null here;
	 * the list is read only later, when the list view calls getCount or getView.
	 */
	private BaseAdapter mDiscountCouponAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return UtilsFunction.size(mCouponList);
		}

		@Override
		public Object getItem(int position) {
			return mCouponList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, not coupon ids; the coupon id reaches listeners through the
			// CouponInfo captured in displayItem.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View rootView = null;

			// View recycling: a new row inflates the item layout and caches its children in a
			// ViewHolder tag, while a recycled row reuses that tag, so every property displayItem
			// sets must be set again on each call.
			if (convertView == null) {
				holder = new ViewHolder();
				rootView = LayoutInflater.from(mContext).inflate(HResources.layout("hlx_item_coupon_choice"), null);
				holder.leftContainer = rootView.findViewById(HResources.id("rly_coupon_left_container"));
				holder.rightContainer = rootView.findViewById(HResources.id("rly_coupon_right_container"));
				holder.firstItemSplit = rootView.findViewById(HResources.id("first_item_split"));
				holder.tvRmbSign = (TextView) rootView.findViewById(HResources.id("tv_rmb_sign"));
				holder.tvDecrease = (TextView) rootView.findViewById(HResources.id("tv_decrease"));
				holder.tvDoorsill = (TextView) rootView.findViewById(HResources.id("tv_doorsill"));
				holder.tvTitle = (TextView) rootView.findViewById(HResources.id("tv_title"));
				holder.tvDetail = (TextView) rootView.findViewById(HResources.id("tv_detail"));
				holder.cbCouponChoice = (CheckBox) rootView.findViewById(HResources.id("cb_choice_coupon"));
				rootView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				rootView = convertView;
			}

			// Only the first row shows the top split view; the else branch is needed because a
			// recycled view may last have been row 0.
			if (position == 0) {
				holder.firstItemSplit.setVisibility(View.VISIBLE);
			} else {
				holder.firstItemSplit.setVisibility(View.GONE);
			}

			displayItem(holder, mCouponList.get(position));

			return rootView;
		}

		private void displayItem(ViewHolder holder, final CouponInfo info) {
			holder.tvDecrease.setText(String.valueOf(info.decrease));
			// Shows the threshold as 满{doorsill}可用; for example, doorsill 100 gives 满100可用,
			// meaning the coupon is usable once the order reaches 100.
			holder.tvDoorsill.setText("满" + info.doorsill + "可用");
			holder.tvTitle.setText(info.title);
			holder.tvDetail.setText(info.detail);
			if (info.canUse()) {
				holder.leftContainer.setBackgroundDrawable(bgCouponLeft);
				holder.rightContainer.setBackgroundDrawable(bgCouponRight);
				holder.tvRmbSign.setTextColor(decreaseColor);
				holder.tvDecrease.setTextColor(decreaseColor);
				holder.tvDoorsill.setTextColor(doorsillColor);
				holder.tvTitle.setTextColor(titleColor);
				holder.tvDetail.setTextColor(detailColor);
				holder.cbCouponChoice.setVisibility(View.VISIBLE);
				// The old listener is cleared before setChecked; otherwise setting the state of a
				// recycled checkbox would fire the previous row's listener, post that row's coupon
				// id and close the dialog.
				holder.cbCouponChoice.setOnCheckedChangeListener(null);
				if (info.couponId == mDefaultCouponId) {
					holder.cbCouponChoice.setChecked(true);
				} else {
					holder.cbCouponChoice.setChecked(false);
				}
				// Fires on any change of checked state, so one tap on a row reports that row's
				// couponId and closes the dialog, whichever state the checkbox moves to.
				holder.cbCouponChoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_CHOICE_COUPON,
								info.couponId);
						CouponChoiceDialog.this.dismiss();
					}
				});
			} else {
				holder.leftContainer.setBackgroundDrawable(bgUnuseCouponLeft);
				holder.rightContainer.setBackgroundDrawable(bgUnuseCouponRight);
				holder.tvRmbSign.setTextColor(detailUnuseColor);
				holder.tvDecrease.setTextColor(detailUnuseColor);
				holder.tvDoorsill.setTextColor(detailUnuseColor);
				holder.tvTitle.setTextColor(titleUnuseColor);
				holder.tvDetail.setTextColor(detailUnuseColor);
				// Unusable coupons hide the checkbox, so the user cannot choose them.
				holder.cbCouponChoice.setVisibility(View.GONE);
			}

		}

		// Per-row cache of child views, stored as the row view's tag so that findViewById runs
		// only when a row is first inflated.
		class ViewHolder {
			View leftContainer;
			View rightContainer;
			View firstItemSplit;// 是否是第一项
			TextView tvRmbSign;
			TextView tvDecrease;
			TextView tvDoorsill;
			TextView tvTitle;
			TextView tvDetail;
			CheckBox cbCouponChoice;
		}
	};
}
