/*
 * Parcels a list of CustomerBean entries after BaseInfo's own fields and restores it through
 * CREATOR.
 */
package com.welvavan.sdk.floatview;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.sdk.module.BaseInfo;

import java.util.ArrayList;

public class CustomerList extends BaseInfo {

    public ArrayList<CustomerBean> list;

    public static final Parcelable.Creator<CustomerList> CREATOR = new Parcelable.Creator<CustomerList>() {
        @Override
        public CustomerList createFromParcel(Parcel source) {
            return new CustomerList(source);
        }

        @Override
        public CustomerList[] newArray(int size) {
            return new CustomerList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeTypedList writes a count and then each CustomerBean's fields; a null list is
        // written as a count of -1, which createTypedArrayList turns back into null.
        dest.writeTypedList(this.list);
    }

    public CustomerList() {
    }

    protected CustomerList(Parcel in) {
        // The base fields must be read first because writeToParcel writes them first.
        super(in);
        this.list = in.createTypedArrayList(CustomerBean.CREATOR);
    }

}
