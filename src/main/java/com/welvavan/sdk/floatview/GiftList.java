/*
 * Parcelable page of gift entries built on BaseMoreInfo. The base fields, the typed list of
 * GiftListBean, the empty-state text and maxId are written in that order, and the Parcel
 * constructor reads them back in the same order.
 */
package com.welvavan.sdk.floatview;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GiftList extends BaseMoreInfo {

    public ArrayList<GiftListBean> list;
    public String emptyTips;
    public long maxId;

    public GiftList() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each element is written through GiftListBean.writeToParcel. A null list is recorded as
        // such, so createTypedArrayList below returns null rather than an empty list.
        dest.writeTypedList(this.list);
        dest.writeString(this.emptyTips);
        dest.writeLong(this.maxId);
    }

    protected GiftList(Parcel in) {
        super(in);
        this.list = in.createTypedArrayList(GiftListBean.CREATOR);
        this.emptyTips = in.readString();
        this.maxId = in.readLong();
    }

    public static final Parcelable.Creator<GiftList> CREATOR = new Parcelable.Creator<GiftList>() {
        @Override
        public GiftList createFromParcel(Parcel source) {
            return new GiftList(source);
        }

        @Override
        public GiftList[] newArray(int size) {
            return new GiftList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
