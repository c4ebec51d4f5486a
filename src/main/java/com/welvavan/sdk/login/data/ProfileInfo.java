/*
 * Holds a user's profile: id, phone, avatar, nickname, real-name flag, level and growth. It moves
 * through a Parcel after the parent class's own fields, and the read order in the constructor
 * matches the write order.
 */
package com.welvavan.sdk.login.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.sdk.module.BaseInfo;

public class ProfileInfo extends BaseInfo {
    /**
     * 用户id
     */
    public long id;
    /**
     * 用户电话
     */
    public String phone;
    /**
     * 用户头像
     */
    public String avatar;
    /**
     * 用户呢称
     */
    public String nickName;
    /**
     * 是否通过实名认证
     */
    public boolean hasRealName;
    /**
     * 用户等级
     */
    public int level;
    /**
     * 成长值
     */
    public int growth;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.id);
        dest.writeString(this.phone);
        dest.writeString(this.avatar);
        dest.writeString(this.nickName);
        // The flag travels as one byte: 1 for true, 0 for false.
        dest.writeByte(this.hasRealName ? (byte) 1 : (byte) 0);
        dest.writeInt(this.level);
        dest.writeInt(this.growth);
    }

    public ProfileInfo() {
    }

    /**
     * super(in) has to run first because the parent wrote its fields ahead of id. After it, the
     * reads follow writeToParcel's order exactly.
     */
    protected ProfileInfo(Parcel in) {
        super(in);
        this.id = in.readLong();
        this.phone = in.readString();
        this.avatar = in.readString();
        this.nickName = in.readString();
        // Any nonzero byte reads back as true, so only 0 restores false.
        this.hasRealName = in.readByte() != 0;
        this.level = in.readInt();
        this.growth = in.readInt();
    }

    public static final Parcelable.Creator<ProfileInfo> CREATOR = new Parcelable.Creator<ProfileInfo>() {
        @Override
        public ProfileInfo createFromParcel(Parcel source) {
            return new ProfileInfo(source);
        }

        @Override
        public ProfileInfo[] newArray(int size) {
            return new ProfileInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
