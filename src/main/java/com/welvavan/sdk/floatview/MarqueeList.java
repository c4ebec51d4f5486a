/*
 * A Parcelable list of marquee entries with a rotation interval. BaseMoreInfo's fields are written
 * and read first, then interval, then the typed list of MarqueeBean.
 */
package com.welvavan.sdk.floatview;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MarqueeList extends BaseMoreInfo {
	public int interval;										// 轮播间隔
	public ArrayList<MarqueeBean> list;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.interval);
		dest.writeTypedList(this.list);
	}

	public MarqueeList() {
		// A fresh instance starts with interval 0 and an empty, non-null list.
		this.interval = 0;
		this.list = new ArrayList<>();
	}

	protected MarqueeList(Parcel in) {
		super(in);
		this.interval = in.readInt();
		// Each element is rebuilt through MarqueeBean.CREATOR, in the order writeTypedList used.
		this.list = in.createTypedArrayList(MarqueeBean.CREATOR);
	}

	public static final Parcelable.Creator<MarqueeList> CREATOR = new Parcelable.Creator<MarqueeList>() {
		@Override
		public MarqueeList createFromParcel(Parcel source) {
			return new MarqueeList(source);
		}

		@Override
		public MarqueeList[] newArray(int size) {
			return new MarqueeList[size];
		}
	};
}
