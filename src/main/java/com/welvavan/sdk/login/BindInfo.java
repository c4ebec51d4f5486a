/*
 * Carries email, phone and bindByNumber strings between components as a Parcelable. The Parcel
 * constructor reads the three strings in exactly the order writeToParcel writes them, so the two
 * must change together.
 */
package com.welvavan.sdk.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.sdk.module.BaseInfo;

public class BindInfo extends BaseInfo implements Parcelable
{
	public String email;

	public String phone;

	public String bindByNumber;

	/**
	 * Used only by CREATOR; the Parcel must be positioned at data written by writeToParcel.
	 */
	public BindInfo(Parcel in)
	{
		this.email = in.readString();
		this.phone = in.readString();
		this.bindByNumber = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(email);
		dest.writeString(phone);
		dest.writeString(bindByNumber);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Parcelable.Creator<BindInfo> CREATOR = new Parcelable.Creator<BindInfo>()
	{
		@Override
		public BindInfo createFromParcel(Parcel source)
		{
			return new BindInfo(source);
		}

		@Override
		public BindInfo[] newArray(int size)
		{
			return new BindInfo[size];
		}
	};
}
