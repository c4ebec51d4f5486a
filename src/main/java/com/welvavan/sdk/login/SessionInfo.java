/*
 * Holds a login session's token, user record, real-name and bind-suggestion flags, and identify
 * token. It travels between Android components as a Parcel and masks its tokens when printed.
 */
package com.welvavan.sdk.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.sdk.module.BaseInfo;

public class SessionInfo extends BaseInfo implements Parcelable {
    public String token;
    public LoginUserInfo user;
    public int realnameAuthed;
    public int bindSuggest;
    public String identifyToken;

    /**
     * Only the value 1 means binding a phone is suggested.
     */
    public boolean isBindPhoneSuggest() {
        return bindSuggest == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as token, user, realnameAuthed, bindSuggest, identifyToken, the same
        // order the Parcel constructor reads them. user is nested as a Parcelable and read back
        // with LoginUserInfo's class loader so that its CREATOR can be found.
        dest.writeString(token);
        dest.writeParcelable(user, 0);
        dest.writeInt(realnameAuthed);
        dest.writeInt(bindSuggest);
        dest.writeString(identifyToken);
    }

    public SessionInfo(Parcel in) {
        token = in.readString();
        user = in.readParcelable(LoginUserInfo.class.getClassLoader());
        realnameAuthed = in.readInt();
        bindSuggest = in.readInt();
        identifyToken = in.readString();
    }

    public static final Creator<SessionInfo> CREATOR = new Creator<SessionInfo>() {
        @Override
        public SessionInfo createFromParcel(Parcel source) {
            return new SessionInfo(source);
        }

        @Override
        public SessionInfo[] newArray(int size) {
            return new SessionInfo[size];
        }
    };

    @Override
    public String toString() {
        // A non-null token prints as *** and a null one as null. The HLog lines in Session that
        // print a SessionInfo therefore show whether a token exists without revealing it.
        return "SessionInfo{" +
                "token='" + (token == null ? null : "***") + '\'' +
                ", user=" + user +
                ", realnameAuthed=" + realnameAuthed +
                ", bindSuggest=" + bindSuggest +
                ", identifyToken=" + (identifyToken == null ? null : "***") +
                '}';
    }
}
