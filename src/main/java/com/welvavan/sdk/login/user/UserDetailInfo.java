/*
 * Holds one user's profile as public fields, along with album photos and medals, and moves it
 * between Android components as a Parcelable. The parcel constructor and writeToParcel must handle
 * the same fields in the same order, because a parcel carries no field names. UserCenter caches
 * these records after parsing the user-info response and passes them out in its detail events.
 */
package com.welvavan.sdk.login.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class UserDetailInfo implements Parcelable {

    public static final Parcelable.Creator<UserDetailInfo> CREATOR = new Parcelable.Creator<UserDetailInfo>() {

        @Override
        public UserDetailInfo createFromParcel(Parcel in) {
            return new UserDetailInfo(in);
        }

        @Override
        public UserDetailInfo[] newArray(int size) {
            return new UserDetailInfo[size];
        }

    };

    public long userID; // 用户id
    public int age; // 年龄
    public String avatar; // 头像url
    public String avatar_fid; // 头像fid
    public long birthday; // 生日
    public int gender; // 性别
    public String nick; // 用户昵称
    public int role; // 用户角色
    public int state; // 用户状态
    public long credits; // 余额
    public long integral; // 积分
    public int level; // 等级
    public int exp; // 经验
    public int nextExp; // 下一等级所需经验
    public String identityTitle; // 身份标题
    public long identityColor; // 身份颜色
    public long levelColor; // 等级颜色

    /**
     * Starts as an empty list, and the parcel constructor fills this existing list in place.
     */
    public List<PhotoInfo> photos = new ArrayList<>(); // 用户相册

    public List<Medal> medalList = new ArrayList<>(); // 勋章

    public long followingCount; // 关注人数
    public long followerCount; // 粉丝数

    public String contact;  // 联系方式

    /**
     * Reads the scalars in writeToParcel's order. followingCount, followerCount and contact come
     * before the two lists even though the lists are declared earlier. Moving one read shifts
     * every later value; for example, swapping the age and gender reads would put the gender value
     * into age.
     */
    public UserDetailInfo(Parcel in) {
        userID = in.readLong();
        age = in.readInt();
        avatar = in.readString();
        avatar_fid = in.readString();
        birthday = in.readLong();
        gender = in.readInt();
        nick = in.readString();
        role = in.readInt();
        state = in.readInt();
        credits = in.readLong();
        integral = in.readLong();
        level = in.readInt();
        exp = in.readInt();
        nextExp = in.readInt();
        identityTitle = in.readString();
        identityColor = in.readLong();
        levelColor = in.readLong();
        followingCount = in.readLong();
        followerCount = in.readLong();
        contact = in.readString();
        // The typed lists are read last, photos before medals, matching the end of writeToParcel;
        // each element is rebuilt by its own CREATOR.
        in.readTypedList(photos, PhotoInfo.CREATOR);
        in.readTypedList(medalList, Medal.CREATOR);
    }

    /**
     * Mirrors the parcel constructor, so any new field must be written here at the same position
     * where it is read there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userID);
        dest.writeInt(age);
        dest.writeString(avatar);
        dest.writeString(avatar_fid);
        dest.writeLong(birthday);
        dest.writeInt(gender);
        dest.writeString(nick);
        dest.writeInt(role);
        dest.writeInt(state);
        dest.writeLong(credits);
        dest.writeLong(integral);
        dest.writeInt(level);
        dest.writeInt(exp);
        dest.writeInt(nextExp);
        dest.writeString(identityTitle);
        dest.writeLong(identityColor);
        dest.writeLong(levelColor);
        dest.writeLong(followingCount);
        dest.writeLong(followerCount);
        dest.writeString(contact);
        dest.writeTypedList(photos);
        dest.writeTypedList(medalList);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
