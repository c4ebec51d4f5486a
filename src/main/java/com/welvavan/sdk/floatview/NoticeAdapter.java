/*
 * A list adapter for notice titles. When the notice type is 0, it puts a red dot on each item
 * whose id is greater than the last-read id saved in SessionStorage for that notice level. Tapping
 * a title passes the bean to the callback and moves the stored read id forward. setData replaces
 * the list and reloads the read ids, and getGidt requests a redraw. For any other type, no dots
 * are shown and no read state is stored.
 */
package com.welvavan.sdk.floatview;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.sdk.NoticeType;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.login.utils.SessionStorage;

import java.util.ArrayList;

public class NoticeAdapter extends BaseAdapter {
    interface NoticeCallback {
        void showDetail(NoticeList.NoticeListBean bean);
    }
	private int mType;
	private Context mContext;
    private Handler mHandler;
    private NoticeAdapter.NoticeCallback mCallback;

    private ArrayList<NoticeList.NoticeListBean> mNoticeList = new ArrayList<>();

    /**
     * Starts at -1, so before setData loads real values, any id of 0 or more counts as new.
     */
    private long mReadGlobalNoticeId; 	// 已保存的已读的平台公告ID
    private long mReadAgentNoticeId; 	// 已保存的已读的代理公告ID
    private long mReadGameNoticeId; 	// 已保存的已读的游戏公告ID

    public NoticeAdapter(Context context, Handler handler, NoticeCallback callback, int noticeType) {
        mContext = context;
        mHandler = handler;
        mCallback = callback;
        mType = noticeType;
        mReadGlobalNoticeId = -1;
        mReadAgentNoticeId = -1;
        mReadGameNoticeId = -1;
    }

    @Override
    public int getCount() {
        return mNoticeList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index, not the notice bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a view is inflated only when there is none to reuse, and the holder
        // is kept in its tag.
        if (convertView == null) {
            int layoutId = HResources.layout("hlx_item_notice");
            convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final NoticeList.NoticeListBean noticeListBean = mNoticeList.get(position);
        holder.tv_title.setText(noticeListBean.title);
        holder.tv_title.setText(noticeListBean.title);
        // The listener is set again on every bind, so a recycled row always captures its current
        // bean.
        holder.tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.showDetail(noticeListBean);
                    // setRead updates the cached id but does not itself refresh the list; the dot
                    // changes on the next redraw, such as after setData or getGidt.
                    setRead(noticeListBean);
                }
            }
        });

        if (isNotice()) {
            boolean hasNew = hasNew(noticeListBean);
            holder.iv_dot.setVisibility(hasNew ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.iv_dot.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public void setData(ArrayList<NoticeList.NoticeListBean> allLists) {
        // The caller's list is copied into the adapter's own list; the argument is not kept.
        mNoticeList.clear();
        mNoticeList.addAll(allLists);
        if (isNotice()) {
            // Read ids are reloaded only for type 0, because only that type draws dots.
            mReadGlobalNoticeId = SessionStorage.shareInstance().getReadGlobalNotice();
            mReadAgentNoticeId = SessionStorage.shareInstance().getReadAgentNotice();
            mReadGameNoticeId = SessionStorage.shareInstance().getReadGameNotice();
        }
        notifyDataSetChanged();
    }


    /**
     * Calls notifyDataSetChanged once for each item whose id equals mNoticeId; if no item matches,
     * nothing happens.
     */
    public void getGidt(int mNoticeId) {
        for (int i = 0; i < mNoticeList.size(); i++) {
            if (mNoticeList.get(i).id == mNoticeId) {
            	notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Example: with a saved global read id of 5, a global notice with id 7 is new and one with id
     * 5 is not. A type matching no NoticeType value returns false.
     */
    private boolean hasNew(NoticeList.NoticeListBean noticeListBean) {
        boolean hasNew = false;
        if (noticeListBean.type == NoticeType.NOTICE_GLOBAL.Value()) {
            hasNew = noticeListBean.id > mReadGlobalNoticeId;
        } else if(noticeListBean.type == NoticeType.NOTICE_AGENT.Value()) {
            hasNew = noticeListBean.id > mReadAgentNoticeId;
        } else if(noticeListBean.type == NoticeType.NOTICE_GAME.Value()) {
            hasNew = noticeListBean.id > mReadGameNoticeId;
        }
        return hasNew;
    }

    /**
     * Compares against the stored value rather than the cached one, so the read id only ever moves
     * forward. For example, with 9 stored, tapping id 7 leaves 9 in place.
     */
    private void setRead(NoticeList.NoticeListBean noticeListBean) {
        if (!isNotice()) {
            return;
        }
        if (noticeListBean.type == NoticeType.NOTICE_GLOBAL.Value()) {
            long id = SessionStorage.shareInstance().getReadGlobalNotice();
            if (noticeListBean.id > id) {
                SessionStorage.shareInstance().setReadGlobalNotice(noticeListBean.id);
                mReadGlobalNoticeId = noticeListBean.id;
            }
        } else if(noticeListBean.type == NoticeType.NOTICE_AGENT.Value()) {
            long id = SessionStorage.shareInstance().getReadAgentNotice();
            if (noticeListBean.id > id) {
                SessionStorage.shareInstance().setReadAgentNotice(noticeListBean.id);
                mReadAgentNoticeId = noticeListBean.id;
            }
        } else if(noticeListBean.type == NoticeType.NOTICE_GAME.Value()){
            long id = SessionStorage.shareInstance().getReadGameNotice();
            if (noticeListBean.id > id) {
                SessionStorage.shareInstance().setReadGameNotice(noticeListBean.id);
                mReadGameNoticeId = noticeListBean.id;
            }
        }
    }

    private boolean isNotice() {
        return mType == 0;
    }
    
    /**
     * Caches the title and dot views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        View rootView;
        TextView tv_title;
        ImageView iv_dot;


        ViewHolder(View convertView) {
            rootView = convertView;

            int tv_titleId = HResources.id("tv_title");
            int iv_dotId = HResources.id("iv_dot");

            tv_title = (TextView) convertView.findViewById(tv_titleId);
            iv_dot = (ImageView) convertView.findViewById(iv_dotId);
        }
    }
}
