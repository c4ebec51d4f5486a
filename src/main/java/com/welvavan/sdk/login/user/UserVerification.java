/*
 * Holds a real-name verification result, adding age, verification status and ID type to the fields
 * of BaseInfo, and passes it between components as a Parcelable.
 */
package com.welvavan.sdk.login.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.sdk.module.BaseInfo;

/**
 * 实名认证
 */
public class UserVerification extends BaseInfo {
    public static final Parcelable.Creator<UserVerification> CREATOR = new Parcelable.Creator<UserVerification>() {

        @Override
        public UserVerification createFromParcel(Parcel in) {
            return new UserVerification(in);
        }

        @Override
        public UserVerification[] newArray(int size) {
            return new UserVerification[size];
        }
    };

    public int age; // 用户年龄
    public int verifyStatus; // 用户认证状态
    public int idType; // 证件类型

    /**
     * Leaves all three of this class's int fields at 0 until they are assigned.
     */
    public UserVerification() {

    }

    @Override
    public String toString() {
        // Prints only this class's three fields; values held by BaseInfo are left out.
        return "UserVerification{" +
                "age=" + age +
                ", verifyStatus=" + verifyStatus +
                ", idType=" + idType +
                '}';
    }

    /**
     * Lets BaseInfo read its part first. writeToParcel also writes that part first, so in both
     * directions the three ints follow it in the order age, verifyStatus, idType.
     */
    protected UserVerification(Parcel in) {
        super(in);
        age = in.readInt();
        verifyStatus = in.readInt();
        idType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(age);
        dest.writeInt(verifyStatus);
        dest.writeInt(idType);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
