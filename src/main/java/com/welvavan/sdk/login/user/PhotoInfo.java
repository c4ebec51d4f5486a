/*
 * Carries one album photo's fid and URL and lets it pass through a Parcel, so the photo list of
 * UserDetailInfo can be parceled with it.
 */
package com.welvavan.sdk.login.user;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoInfo implements Parcelable{

    public static final Parcelable.Creator<PhotoInfo> CREATOR = new Parcelable.Creator<PhotoInfo>() {

        @Override
        public PhotoInfo createFromParcel(Parcel in) {
            return new PhotoInfo(in);
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };
    
    public long fid;
    public String url;

    /**
     * Reads the long fid before the url string, matching writeToParcel; reordering only one side
     * would misread the whole entry.
     */
    public PhotoInfo(Parcel in) {
        fid = in.readLong();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fid);
        dest.writeString(url);
    }
}
