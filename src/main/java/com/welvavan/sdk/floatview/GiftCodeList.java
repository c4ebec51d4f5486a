/*
 * Holds a list of gift codes and moves it through a Parcel. Each entry is a GiftCodeBean with
 * title, code number, detail and notice strings. The list travels with writeList and readList, and
 * each bean writes its four strings in the order its Parcel constructor reads them.
 */
package com.welvavan.sdk.floatview;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GiftCodeList extends BaseMoreInfo implements Parcelable {

    public ArrayList<GiftCodeBean> list;

    public static final Creator<GiftCodeList> CREATOR = new Creator<GiftCodeList>() {
        @Override
        public GiftCodeList createFromParcel(Parcel source) {
            return new GiftCodeList(source);
        }

        @Override
        public GiftCodeList[] newArray(int size) {
            return new GiftCodeList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList records each element's class name along with its Parcelable data, which is why
        // readList needs a class loader that can find GiftCodeBean.
        dest.writeList(this.list);
    }

    public GiftCodeList() {
    }

    protected GiftCodeList(Parcel in) {
        // The list is created before readList because readList fills an existing list instead of
        // returning a new one.
        this.list = new ArrayList<GiftCodeBean>();
        in.readList(this.list, GiftCodeBean.class.getClassLoader());
    }

    public static class GiftCodeBean implements Parcelable {

        public String title;
        public String codenum;
        public String detail;
        public String notice;

        protected GiftCodeBean(Parcel in) {
            this.title = in.readString();
            this.codenum = in.readString();
            this.detail = in.readString();
            this.notice = in.readString();
        }

        public static final Creator<GiftCodeBean> CREATOR = new Creator<GiftCodeBean>() {
            @Override
            public GiftCodeBean createFromParcel(Parcel source) {
                return new GiftCodeBean(source);
            }

            @Override
            public GiftCodeBean[] newArray(int size) {
                return new GiftCodeBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order title, codenum, detail, notice must match the Parcel constructor exactly.
            dest.writeString(this.title);
            dest.writeString(this.codenum);
            dest.writeString(this.detail);
            dest.writeString(this.notice);
        }

        public GiftCodeBean() {
        }
    }

}
