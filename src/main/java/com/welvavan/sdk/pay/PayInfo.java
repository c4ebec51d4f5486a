/*
 * Carries the signature and payment URL returned for an order, built from a JSON object and passed
 * between Android components as a Parcelable.
 */
package com.welvavan.sdk.pay;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInfo implements Parcelable
{
    public String sign;
    public String payUrl;

    public PayInfo(JSONObject json) throws JSONException
    {
        // optString does not throw on a missing key, so a response lacking sign or payUrl still
        // builds an object with a default string.
        sign = json.optString("sign");
        payUrl = json.optString("payUrl");
    }

    /**
     * Reads sign then payUrl, the same order writeToParcel writes them; both sides must change
     * together.
     */
    public PayInfo(Parcel in)
    {
        sign = in.readString();
        payUrl = in.readString();
    }

    public static final Creator<PayInfo> CREATOR = new Creator<PayInfo>() {
        @Override
        public PayInfo createFromParcel(Parcel in)
        {
            return new PayInfo(in);
        }

        @Override
        public PayInfo[] newArray(int size)
        {
            return new PayInfo[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(sign);
        dest.writeString(payUrl);
    }

}
