/*
 * Models a user's level, growth value and a nested table of privilege levels, each holding its own
 * privileges, all flattened into a Parcel. Writing goes top-down: the parent class's fields, then
 * level and growth, then the level list. For that list, writeTypedList calls each
 * PrivilegeLevelList's writeToParcel, which writes its own PrivilegeInfo list. The Parcel
 * constructors mirror this order through each nested CREATOR, so any new field must be written and
 * read at the same position at its level.
 */
package com.welvavan.sdk.login.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.sdk.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeResp extends BaseInfo {
    /**
     * 用户当前等级
     */
    public int level;
    /**
     * 用户当前成长值
     */
    public int growth;
    /**
     * 特权数组
     */
    public List<PrivilegeLevelList> privilegeLevels = new ArrayList<>();

    /**
     * A single privilege made of two strings. Either string may be null, since Parcel's string
     * methods carry null through.
     */
    public static class PrivilegeInfo implements Parcelable {
        /**
         * 特权名称
         */
        public String title;
        /**
         * 特权图标
         */
        public String icon;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.icon);
        }

        public PrivilegeInfo() {
        }

        protected PrivilegeInfo(Parcel in) {
            this.title = in.readString();
            this.icon = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<PrivilegeInfo> CREATOR = new Parcelable.Creator<PrivilegeInfo>() {
            @Override
            public PrivilegeInfo createFromParcel(Parcel source) {
                return new PrivilegeInfo(source);
            }

            @Override
            public PrivilegeInfo[] newArray(int size) {
                return new PrivilegeInfo[size];
            }
        };
    }

    /**
     * One level's entry: its id, its name and the privileges granted at that level, stored as
     * elements of PrivilegeResp.privilegeLevels.
     */
    public static class PrivilegeLevelList implements Parcelable {
        /**
         * 特权等级id
         */
        public int level;
        /**
         * 特权等级名称
         */
        public String name;
        /**
         * 该等级特权数组
         */
        public List<PrivilegeInfo> privileges = new ArrayList<>();

        public PrivilegeLevelList() {
        }

        /**
         * Reads an int, then a string, then the list, matching writeToParcel below step for step,
         * even though that method comes after this constructor in the class.
         */
        protected PrivilegeLevelList(Parcel in) {
            this.level = in.readInt();
            this.name = in.readString();
            this.privileges = in.createTypedArrayList(PrivilegeInfo.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.level);
            dest.writeString(this.name);
            dest.writeTypedList(this.privileges);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<PrivilegeLevelList> CREATOR = new Parcelable.Creator<PrivilegeLevelList>() {
            @Override
            public PrivilegeLevelList createFromParcel(Parcel source) {
                return new PrivilegeLevelList(source);
            }

            @Override
            public PrivilegeLevelList[] newArray(int size) {
                return new PrivilegeLevelList[size];
            }
        };
    }

    public PrivilegeResp() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent part must come first because the Parcel constructor calls super(in) before it
        // reads level and growth.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.level);
        dest.writeInt(this.growth);
        dest.writeTypedList(this.privilegeLevels);
    }

    protected PrivilegeResp(Parcel in) {
        super(in);
        this.level = in.readInt();
        this.growth = in.readInt();
        // A null list on the writing side comes back here as null, not as an empty list, so code
        // that iterates it has to allow for null.
        this.privilegeLevels = in.createTypedArrayList(PrivilegeLevelList.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PrivilegeResp> CREATOR = new Parcelable.Creator<PrivilegeResp>() {
        @Override
        public PrivilegeResp createFromParcel(Parcel source) {
            return new PrivilegeResp(source);
        }

        @Override
        public PrivilegeResp[] newArray(int size) {
            return new PrivilegeResp[size];
        }
    };

}
