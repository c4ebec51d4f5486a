/*
 * The notice list response. It holds the newest notice id for each of the three levels and the
 * notices themselves. After BaseMoreInfo's fields, the list is parceled first and then the three
 * ids, and the Parcel constructor reads them back in that order. NoticeAdapter compares each
 * item's type and id with the stored read ids.
 */
package com.welvavan.sdk.floatview;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NoticeList extends BaseMoreInfo {
	public long globalMaxNoticeId;							// 最新的平台公告ID
	public long agentMaxNoticeId;							// 最新的代理公告ID
	public long gameMaxNoticeId;							// 最新的游戏公告ID
	public ArrayList<NoticeListBean> list;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The list is written before the three ids, and the Parcel constructor mirrors that order.
		dest.writeTypedList(this.list);
		dest.writeLong(this.globalMaxNoticeId);
		dest.writeLong(this.agentMaxNoticeId);
		dest.writeLong(this.gameMaxNoticeId);
	}

	public NoticeList() {
	}

	protected NoticeList(Parcel in) {
		super(in);
		this.list = in.createTypedArrayList(NoticeListBean.CREATOR);
		this.globalMaxNoticeId = in.readLong();
		this.agentMaxNoticeId = in.readLong();
		this.gameMaxNoticeId = in.readLong();
	}

	public static final Parcelable.Creator<NoticeList> CREATOR = new Parcelable.Creator<NoticeList>() {
		@Override
		public NoticeList createFromParcel(Parcel source) {
			return new NoticeList(source);
		}

		@Override
		public NoticeList[] newArray(int size) {
			return new NoticeList[size];
		}
	};

	/**
	 * One notice. NoticeAdapter matches type against NoticeType values and compares id, an int
	 * widened to long, with the saved read ids.
	 */
	public static class NoticeListBean implements Parcelable {
		public int type;									// 公告级别
		public int id;										// 公告ID
		public int apkId;									// 公告所属的游戏包ID
		public String content;								// 内容
		public String title;								// 标题
		public long updateTime;								// 公告更新的时间
		public long createTime;								// 公告创建的时间
		public int seq;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.type);
			dest.writeInt(this.id);
			dest.writeInt(this.apkId);
			dest.writeString(this.content);
			dest.writeString(this.title);
			dest.writeLong(this.updateTime);
			dest.writeLong(this.createTime);
			dest.writeInt(this.seq);
		}

		public NoticeListBean() {
		}

		/**
		 * Fields are read in the same order writeToParcel writes them: type, id, apkId, content,
		 * title, updateTime, createTime, seq.
		 */
		protected NoticeListBean(Parcel in) {
			this.type = in.readInt();
			this.id = in.readInt();
			this.apkId = in.readInt();
			this.content = in.readString();
			this.title = in.readString();
			this.updateTime = in.readLong();
			this.createTime = in.readLong();
			this.seq = in.readInt();
		}

		public static final Parcelable.Creator<NoticeListBean> CREATOR = new Parcelable.Creator<NoticeListBean>() {
			@Override
			public NoticeListBean createFromParcel(Parcel source) {
				return new NoticeListBean(source);
			}

			@Override
			public NoticeListBean[] newArray(int size) {
				return new NoticeListBean[size];
			}
		};
	}
}
