/*
 * One gift entry as a flat Parcelable with no superclass. Its five ints and three strings are
 * written in field order and read back in exactly that order, so adding or moving a field means
 * changing writeToParcel and the Parcel constructor together.
 */
package com.welvavan.sdk.floatview;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftListBean implements Parcelable {
    public int id;
    public int apkId;
    public String title;
    public String detail;
    public String notice;
    public int remain;
    public int isGet;
    public int emptyTips;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.apkId);
        dest.writeString(this.title);
        dest.writeString(this.detail);
        dest.writeString(this.notice);
        dest.writeInt(this.remain);
        dest.writeInt(this.isGet);
        dest.writeInt(this.emptyTips);
    }

    public GiftListBean() {
    }

    /**
     * Reads must mirror writeToParcel one for one. A mismatch shifts every later field and mixes
     * up the int and string slots.
     */
    protected GiftListBean(Parcel in) {
        this.id = in.readInt();
        this.apkId = in.readInt();
        this.title = in.readString();
        this.detail = in.readString();
        this.notice = in.readString();
        this.remain = in.readInt();
        this.isGet = in.readInt();
        this.emptyTips = in.readInt();
    }

    /**
     * GiftList uses this through createTypedArrayList to rebuild each element.
     */
    public static final Creator<GiftListBean> CREATOR = new Creator<GiftListBean>() {
        @Override
        public GiftListBean createFromParcel(Parcel source) {
            return new GiftListBean(source);
        }

        @Override
        public GiftListBean[] newArray(int size) {
            return new GiftListBean[size];
        }
    };
}
