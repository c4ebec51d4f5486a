package com.welvavan.sdk.module;

import android.os.Parcel;
import android.os.Parcelable;

/** Common part of a server reply: status 1 means success, plus a code and a message. */
public class BaseInfo implements Parcelable {

    public int status;
    public int code;
    public String msg;

    public BaseInfo() {
    }

    /** Reads exactly what writeToParcel writes: status, code, msg. */
    protected BaseInfo(Parcel in) {
        status = in.readInt();
        code = in.readInt();
        msg = in.readString();
    }

    public boolean isSucc() {
        return status == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeInt(code);
        dest.writeString(msg);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
