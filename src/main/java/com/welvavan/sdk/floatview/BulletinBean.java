/*
 * A parcelable pair of title and content strings built on BaseInfo; CREATOR rebuilds it through
 * the protected Parcel constructor.
 */
package com.welvavan.sdk.floatview;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.sdk.module.BaseInfo;

public class BulletinBean extends BaseInfo implements Parcelable {
    public String title;
    public String content;

    /**
     * Parcelable needs this so Android can recreate single instances and arrays of this type.
     */
    public static final Parcelable.Creator<BulletinBean> CREATOR = new Parcelable.Creator<BulletinBean>() {
        @Override
        public BulletinBean createFromParcel(Parcel in) {
            return new BulletinBean(in);
        }

        @Override
        public BulletinBean[] newArray(int size) {
            return new BulletinBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes title and then content, the order the Parcel constructor reads them; changing one
        // side without the other swaps or misreads the fields.
        dest.writeString(title);
        dest.writeString(content);
    }

    public BulletinBean() {
    }

    protected BulletinBean(Parcel in) {
        title = in.readString();
        content = in.readString();
    }

}
