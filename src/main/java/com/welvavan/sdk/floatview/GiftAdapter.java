/*
 * Backs a list that shows either claimable gifts or gift codes already obtained, one mode at a
 * time. The type field, set by setGiftListData or setGidtCodeData, decides which of the two lists
 * getCount and getView read; each setter replaces that list and refreshes the view. Tapping a gift
 * asks HttpMgr for it, and getGidt later marks the matching gift as received. Tapping a code
 * copies it and shows a bottom dialog, sized by setDialogWidth, which the caller's handler
 * dismisses two seconds later.
 */
package com.welvavan.sdk.floatview;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsString;
import com.welvavan.sdk.login.HttpMgr;

import java.util.ArrayList;
import java.util.Locale;

public class GiftAdapter extends BaseAdapter {

  private static final int GIFT_LIST = 0;
  private static final int GIFT_CODE = 1;

  private BottomDialog mDialog;
  private Context mContext;
  private ArrayList<GiftListBean> mGiftList = new ArrayList<>();
  private ArrayList<GiftCodeList.GiftCodeBean> mCodeList = new ArrayList<>();
  private int type = GIFT_LIST;
  /**
   * Supplied by the caller and shared with it; used only to schedule and cancel the automatic
   * dismissal of mDialog.
   */
  private Handler mHandler;
  /**
   * Width of the copy dialog in pixels; 0 means unset, and then showBottomDialog neither resizes
   * the window nor schedules the dismissal.
   */
  private int mWidth;

  public GiftAdapter(Context context, Handler handler) {
    mContext = context;
    int gifDialogStyleId = HResources.style("HLX_LightDialog");
    mDialog = new BottomDialog(mContext, gifDialogStyleId);
    mRunnable = new Runnable() {
      @Override
      public void run() {
        mDialog.dismiss();
      }
    };
    mHandler = handler;
  }

  @Override
  public int getCount() {
    return type == GIFT_LIST ? mGiftList.size() : mCodeList.size();
  }

  @Override
  public Object getItem(int index) {
    return index;
  }

  @Override
  public long getItemId(int index) {
    return index;
  }

  @Override
  public View getView(final int index, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    if (convertView == null) {
      int layoutId = HResources.layout("hlx_item_gfit");
      convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // Recycled rows may come from either mode, so each branch sets every text, visibility, colour,
    // listener and enabled state it relies on.
    if (type == GIFT_LIST) {
      final GiftListBean item = mGiftList.get(index);
      holder.tv_title.setText(item.title);
      holder.tv_title.setText(item.title);
      // Formats the remaining count as coloured HTML; for example, remain 3 gives a grey 剩余, a
      // darker 3 and a grey 次.
      holder.tv_remain.setText(Html.fromHtml(String.format(Locale.CHINA,
          "<font color='#a0a0a0'>剩余</font> <font color='#616161'>%d</font> <font color='#a0a0a0'>次</font>",
          item.remain)));
      holder.tv_desc.setText(item.detail);
      if (UtilsFunction.empty(item.notice)) {
        holder.tv_notice.setVisibility(View.GONE);
      } else {
        holder.tv_notice.setVisibility(View.VISIBLE);
        holder.tv_notice.setText(item.notice);
      }
      holder.tv_receive.setText(item.isGet == 0 ? "领取" : "已领取");

      int drawId = HResources.drawable("hlx_btn_bg");

      int whiteId = HResources.color("hlx_white");
      int gitTextId = HResources.color("hlx_gift_text");

      holder.tv_receive.setBackgroundDrawable(mContext.getResources().getDrawable(drawId));
      holder.tv_receive.setTextColor(mContext.getResources().getColor(
          item.isGet == 0 ? whiteId : gitTextId));

      holder.tv_receive.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          HttpMgr.getInstance().getGift(item.id);
        }
      });

      // Only gifts with isGet 0 keep a clickable button; once getGidt sets isGet to 1, the redrawn
      // row is disabled and shows 已领取.
      holder.tv_receive.setEnabled(item.isGet == 0);
    } else if (type == GIFT_CODE) {
      final GiftCodeList.GiftCodeBean item = mCodeList.get(index);
      holder.tv_title.setText(item.title);
      holder.tv_remain.setText(String.format("礼包号: %s", item.codenum));
      holder.tv_desc.setText(item.detail);
      if (UtilsFunction.empty(item.notice)) {
        holder.tv_notice.setVisibility(View.GONE);
      } else {
        holder.tv_notice.setVisibility(View.VISIBLE);
        holder.tv_notice.setText(item.notice);
      }
      holder.tv_receive.setText("复制");

      int codeDrawId = HResources.drawable("hlx_tv_copy_selector");
      int copyTextId = HResources.color("hlx_gift_text");
      holder.tv_receive.setTextColor(mContext.getResources().getColor(copyTextId));
      holder.tv_receive.setBackgroundDrawable(mContext.getResources().getDrawable(codeDrawId));

      // Codes can be copied any number of times, so the button is enabled again here in case the
      // recycled row was a disabled gift.
      holder.tv_receive.setEnabled(true);

      holder.tv_receive.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          UtilsString.copyToClipbord(mContext, item.codenum);
          showBottomDialog();
        }
      });
    }
    return convertView;
  }

  private final Runnable mRunnable;

  private void showBottomDialog() {
    // Removing any pending dismissal first restarts the two-second timer on repeated copies, so an
    // earlier post cannot close the dialog early.
    mHandler.removeCallbacks(mRunnable);
    mDialog.show();
    if (mWidth != 0 && mDialog.getWindow() != null) {
      // The layout is applied after show, when the window exists, and the 2000 ms dismissal is
      // posted only together with it.
      mDialog.getWindow().setLayout(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
      mHandler.postDelayed(mRunnable, 2000);
    }
  }

  public void setGiftListData(ArrayList<GiftListBean> data) {
    type = GIFT_LIST;
    mGiftList.clear();
    mGiftList.addAll(data);
    notifyDataSetChanged();
  }

  public void setGidtCodeData(ArrayList<GiftCodeList.GiftCodeBean> data) {
    type = GIFT_CODE;
    mCodeList.clear();
    mCodeList.addAll(data);
    notifyDataSetChanged();
  }

  public void getGidt(int id) {
    // Scans the whole list without stopping at the first match, so every gift with this id is
    // marked and the adapter is notified once per match.
    for (int i = 0; i < mGiftList.size(); i++) {
      GiftListBean info = mGiftList.get(i);
      if (info.id == id) {
        info.isGet = 1;
        notifyDataSetChanged();
      }
    }
  }

  private static class ViewHolder {

    View rootView;
    TextView tv_title;
    TextView tv_remain;
    TextView tv_desc;
    TextView tv_notice;
    TextView tv_receive;

    ViewHolder(View rootView) {
      this.rootView = rootView;

      int titleId = HResources.id("tv_title");
      int remainId = HResources.id("tv_remain");
      int descId = HResources.id("tv_desc");
      int noticeId = HResources.id("tv_notice");
      int receiveId = HResources.id("tv_receive");

      this.tv_title = (TextView) rootView.findViewById(titleId);
      this.tv_remain = (TextView) rootView.findViewById(remainId);
      this.tv_desc = (TextView) rootView.findViewById(descId);
      this.tv_notice = (TextView) rootView.findViewById(noticeId);
      this.tv_receive = (TextView) rootView.findViewById(receiveId);
    }
  }

  public void setDialogWidth(int width) {
    mWidth = width;
  }
}
