/*
 * Carries a list of coupons on top of the parent class's fields. It writes the parent's part first
 * and then the list, so the Parcel constructor can call super(in) and read the list back in that
 * same order.
 */
package com.welvavan.sdk.login.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.sdk.floatview.BaseMoreInfo;

import java.util.ArrayList;
import java.util.List;

public class DiscountCouponResp extends BaseMoreInfo {

    /**
     * Starts empty, but if a null list was written, createTypedArrayList replaces it with null
     * rather than an empty list.
     */
    public List<CouponInfo> couponList = new ArrayList<>();

    public DiscountCouponResp() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.couponList);
    }

    protected DiscountCouponResp(Parcel in) {
        super(in);
        this.couponList = in.createTypedArrayList(CouponInfo.CREATOR);
    }

    public static final Parcelable.Creator<DiscountCouponResp> CREATOR = new Parcelable.Creator<DiscountCouponResp>() {
        @Override
        public DiscountCouponResp createFromParcel(Parcel source) {
            return new DiscountCouponResp(source);
        }

        @Override
        public DiscountCouponResp[] newArray(int size) {
            return new DiscountCouponResp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
