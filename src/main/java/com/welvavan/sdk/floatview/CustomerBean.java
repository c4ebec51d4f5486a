/*
 * A plain parcelable that holds a title and a content string and serves as the element type of
 * CustomerList.
 */
package com.welvavan.sdk.floatview;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomerBean implements Parcelable {

    public String title;
    public String content;

    public static final Creator<CustomerBean> CREATOR = new Creator<CustomerBean>() {
        @Override
        public CustomerBean createFromParcel(Parcel source) {
            return new CustomerBean(source);
        }

        @Override
        public CustomerBean[] newArray(int size) {
            return new CustomerBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes title before content, and the Parcel constructor reads them back in that order; a
        // null string comes back as null.
        dest.writeString(title);
        dest.writeString(content);
    }

    public CustomerBean() {
    }

    protected CustomerBean(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
    }

}
