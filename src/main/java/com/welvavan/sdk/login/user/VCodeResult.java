/*
 * Holds the result of a verification-code send: a send flag, a countTime value and the delivery
 * type, on top of BaseInfo's fields. It passes between components as a Parcelable, with the base
 * part first and these three ints after it.
 */
package com.welvavan.sdk.login.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.sdk.module.BaseInfo;

public class VCodeResult extends BaseInfo implements Parcelable {

    public static final Parcelable.Creator<VCodeResult> CREATOR = new Parcelable.Creator<VCodeResult>() {

        @Override
        public VCodeResult createFromParcel(Parcel in) {
            return new VCodeResult(in);
        }

        @Override
        public VCodeResult[] newArray(int size) {
            return new VCodeResult[size];
        }
    };

    /**
     * Kept private so callers read it through sendSucceed, which treats only 1 as success; 0 or
     * any other value counts as not sent.
     */
    private int isSend;// 1: 发送成功
    public int countTime;
    public int sendType = 0; // 0:文本短信（默认）. 1:语音验证

    public VCodeResult() {
    }

    /**
     * Reads the base part first, then isSend, countTime and sendType in the same order
     * writeToParcel writes them.
     */
    protected VCodeResult(Parcel in) {
        super(in);
        isSend = in.readInt();
        countTime = in.readInt();
        sendType = in.readInt();
    }

    public boolean sendSucceed() {
        return isSend == 1;
    }

    /**
     * Returns true only for sendType 1; the default 0 and any other value mean no voice
     * verification.
     */
    public boolean isNeedVoiceVerification() {
        return sendType == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(isSend);
        dest.writeInt(countTime);
        dest.writeInt(sendType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
