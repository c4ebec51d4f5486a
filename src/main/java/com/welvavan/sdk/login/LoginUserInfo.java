/*
 * Carries a signed-in user's numeric ids, contact fields, VIP level and password-setup flag, and
 * lets Android copy it between components through a Parcel.
 */
package com.welvavan.sdk.login;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginUserInfo implements Parcelable {

    public long uid;
    public long number;
    public String email;
    public String phone;
    public int vipLevel;
    public int needSetPassword;

    /**
     * Only the value 1 counts as needing a password; 0 or any other number reads as false.
     */
    public boolean isNeedSetPassword() {
        return needSetPassword == 1;
    }

    @Override
    public String toString() {
        return "SessionInfo{" +
                ", userID=" + uid  +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is uid, number, phone, email, vipLevel, needSetPassword, with phone ahead of
        // email even though the fields are declared the other way round. The Parcel constructor
        // must read in exactly this order, or the values shift into the wrong fields.
        dest.writeLong(uid);
        dest.writeLong(number);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeInt(vipLevel);
        dest.writeInt(needSetPassword);
    }

    public LoginUserInfo() {
    }

    protected LoginUserInfo(Parcel in) {
        uid = in.readLong();
        number = in.readLong();
        phone = in.readString();
        email = in.readString();
        vipLevel = in.readInt();
        needSetPassword = in.readInt();
    }

    public static final Creator<LoginUserInfo> CREATOR = new Creator<LoginUserInfo>() {
        @Override
        public LoginUserInfo createFromParcel(Parcel source) {
            return new LoginUserInfo(source);
        }

        @Override
        public LoginUserInfo[] newArray(int size) {
            return new LoginUserInfo[size];
        }
    };
}
