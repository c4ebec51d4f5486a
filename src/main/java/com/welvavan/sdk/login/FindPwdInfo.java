/*
 * Carries a long id and the email, phone, proc_id and url strings as a Parcelable, rebuilt by
 * CREATOR through the Parcel constructor.
 */
package com.welvavan.sdk.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.sdk.module.BaseInfo;

public class FindPwdInfo extends BaseInfo implements Parcelable
{
	public long id;

	public String email;

	public String phone;

	public String proc_id;

	public String url;

	public FindPwdInfo(Parcel in)
	{
		// Reads the long first and then the four strings, mirroring writeToParcel; a change in
		// order or type on either side would misalign every later field.
		this.id = in.readLong();
		this.email = in.readString();
		this.phone = in.readString();
		this.proc_id = in.readString();
		this.url = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(id);
		dest.writeString(email);
		dest.writeString(phone);
		dest.writeString(proc_id);
		dest.writeString(url);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Parcelable.Creator<FindPwdInfo> CREATOR = new Parcelable.Creator<FindPwdInfo>()
	{
		@Override
		public FindPwdInfo createFromParcel(Parcel source)
		{
			return new FindPwdInfo(source);
		}

		@Override
		public FindPwdInfo[] newArray(int size)
		{
			return new FindPwdInfo[size];
		}
	};
}
