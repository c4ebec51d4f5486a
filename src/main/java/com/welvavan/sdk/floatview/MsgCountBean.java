/*
 * Carries the unread system-message count. Its single int is appended after BaseInfo's parcel
 * fields, and the Parcel constructor reads it back in that same order.
 */
package com.welvavan.sdk.floatview;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.sdk.module.BaseInfo;

public class MsgCountBean extends BaseInfo {
	public int sysMsgCount;							// 未读的系统消息数量

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.sysMsgCount);
	}

    public MsgCountBean() {
    }

    protected MsgCountBean(Parcel in) {
        super(in);
        // Read after super(in) has consumed BaseInfo's fields, matching writeToParcel.
        this.sysMsgCount = in.readInt();
    }

    public static final Parcelable.Creator<MsgCountBean> CREATOR = new Parcelable.Creator<MsgCountBean>() {
        @Override
        public MsgCountBean createFromParcel(Parcel source) {
            return new MsgCountBean(source);
        }

        @Override
        public MsgCountBean[] newArray(int size) {
            return new MsgCountBean[size];
        }
    };
}
