/*
 * Carries one medal's name and image URL and lets it pass through a Parcel, so the medal list of
 * UserDetailInfo can be parceled with it.
 */
package com.welvavan.sdk.login.user;

import android.os.Parcel;
import android.os.Parcelable;

public class Medal implements Parcelable {

    public static final Parcelable.Creator<Medal> CREATOR = new Parcelable.Creator<Medal>() {

        @Override
        public Medal createFromParcel(Parcel in) {
            return new Medal(in);
        }

        @Override
        public Medal[] newArray(int size) {
            return new Medal[size];
        }
    };

    public String name; // 勋章名
    public String url; // 勋章地址

    /**
     * Reads name before url, the same order writeToParcel writes them; changing the order on only
     * one side would swap the two strings.
     */
    public Medal(Parcel in) {
        name = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
