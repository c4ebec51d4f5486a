/*
 * Holds one coupon's fields and moves them through an Android Parcel, rebuilding them in the same
 * field order they were written. Two checks read the integer flags. Only a status of exactly 1
 * counts as usable, and only a disableXYDiscount of exactly 1 counts as banned.
 */
package com.welvavan.sdk.login.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponInfo implements Parcelable{

    /**
     * 优惠券id
     */
    public long couponId;
    /**
     * 优惠券名称
     */
    public String title;
    /**
     * 优惠券说明
     */
    public String detail;
    /**
     * 抵扣金额
     */
    public int decrease;
    /**
     * 满多少减多少
     */
    public int doorsill;
    /**
     * 优惠券状态（1:可使用）
     */
    public int status;
    /**
     * 星月抵扣禁用开关，1表示禁用
     */
    private int disableXYDiscount;

    /**
     * Any status other than 1 means unusable, including the default 0 of an object built with the
     * empty constructor.
     */
    public boolean canUse(){
        return status == 1;
    }

    public boolean bannedXingyueDecrease(){
        return  disableXYDiscount == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the Parcel layout. The Parcel constructor must read the same types
        // in the same order, or every later field gets a misaligned value.
        dest.writeLong(this.couponId);
        dest.writeString(this.title);
        dest.writeString(this.detail);
        dest.writeInt(this.decrease);
        dest.writeInt(this.doorsill);
        dest.writeInt(this.status);
        dest.writeInt(this.disableXYDiscount);
    }

    public CouponInfo() {
    }

    protected CouponInfo(Parcel in) {
        this.couponId = in.readLong();
        this.title = in.readString();
        this.detail = in.readString();
        this.decrease = in.readInt();
        this.doorsill = in.readInt();
        this.status = in.readInt();
        this.disableXYDiscount = in.readInt();
    }

    public static final Parcelable.Creator<CouponInfo> CREATOR = new Parcelable.Creator<CouponInfo>() {
        @Override
        public CouponInfo createFromParcel(Parcel source) {
            return new CouponInfo(source);
        }

        @Override
        public CouponInfo[] newArray(int size) {
            return new CouponInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
