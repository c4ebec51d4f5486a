/*
 * Parcelable response that carries one code string on top of the fields BaseInfo writes. The base
 * data goes into the parcel first and codenum is appended after it, so the Parcel constructor must
 * read in that same order.
 */
package com.welvavan.sdk.floatview;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.sdk.module.BaseInfo;

public class GiftCodeRes extends BaseInfo {
    public String codenum;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.codenum);
    }

    public GiftCodeRes() {
    }

    protected GiftCodeRes(Parcel in) {
        super(in);
        this.codenum = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances from a parcel through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<GiftCodeRes> CREATOR = new Parcelable.Creator<GiftCodeRes>() {
        @Override
        public GiftCodeRes createFromParcel(Parcel source) {
            return new GiftCodeRes(source);
        }

        @Override
        public GiftCodeRes[] newArray(int size) {
            return new GiftCodeRes[size];
        }
    };
}
