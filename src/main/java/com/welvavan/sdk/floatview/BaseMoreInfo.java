/*
 * Adds two paging integers, more and start, to BaseInfo and carries them through a Parcel after
 * the base fields, so subclasses that hold paged lists inherit both.
 */
package com.welvavan.sdk.floatview;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.sdk.module.BaseInfo;

public abstract class BaseMoreInfo extends BaseInfo implements Parcelable {
    public int more;
    public int start;

    public BaseMoreInfo() {
    }

    /**
     * Reads in the same order that writeToParcel writes: BaseInfo's fields first, then more, then
     * start.
     */
    public BaseMoreInfo(Parcel in) {
        super(in);
        more = in.readInt();
        start = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(more);
        dest.writeInt(start);
    }

    @Override
    public String toString() {
        return "[more = " + more + ", start = " + start + " ] + " + super.toString();
    }
}
