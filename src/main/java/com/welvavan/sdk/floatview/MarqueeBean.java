/*
 * A Parcelable holder for one scrolling announcement entry. writeToParcel and the Parcel
 * constructor handle the six fields in the same fixed order: speed, beginTime, endTime, id,
 * content, count.
 */
package com.welvavan.sdk.floatview;

import android.os.Parcel;
import android.os.Parcelable;

public class MarqueeBean implements Parcelable {

	public int speed;										// 公告的滚动速度
	public long beginTime;
	public long endTime;
	public int id;											// 公告的id
	public String content;									// 公告内容
	public int count;										// 公告的轮播个数

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.speed);
		dest.writeLong(this.beginTime);
		dest.writeLong(this.endTime);
		dest.writeInt(this.id);
		dest.writeString(this.content);
		dest.writeInt(this.count);
	}

	public MarqueeBean() {
	}

	/**
	 * Reads must follow the write order exactly; a mismatch would shift every later field.
	 */
	protected MarqueeBean(Parcel in) {
		this.speed = in.readInt();
		this.beginTime = in.readLong();
		this.endTime = in.readLong();
		this.id = in.readInt();
		this.content = in.readString();
		this.count = in.readInt();
	}

	/**
	 * Used by MarqueeList.createTypedArrayList to rebuild each entry.
	 */
	public static final Parcelable.Creator<MarqueeBean> CREATOR = new Parcelable.Creator<MarqueeBean>() {
		@Override
		public MarqueeBean createFromParcel(Parcel source) {
			return new MarqueeBean(source);
		}

		@Override
		public MarqueeBean[] newArray(int size) {
			return new MarqueeBean[size];
		}
	};
}
