/*
 * Holds a list of saved accounts, each with account, pwd and game strings, and moves it across
 * Android Parcels. The outer writeToParcel writes the list as a typed list, and the protected
 * Parcel constructor rebuilds it through Account.CREATOR. Each Account writes and reads its three
 * strings in one fixed order.
 */
package com.welvavan.sdk.login;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AccountInfo
    implements Parcelable
{
	public List<Account> accounts = new ArrayList<>();

	public AccountInfo()
	{

	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeTypedList(accounts);
	}

	protected AccountInfo(Parcel in)
	{
		// Replaces the default empty list, so the Parcel must have been written by writeToParcel
		// above for the typed-list layout to match; if a null list was written, this yields null.
		this.accounts = in.createTypedArrayList(Account.CREATOR);
	}

	public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>()
	{
		@Override
		public AccountInfo createFromParcel(Parcel source)
		{
			return new AccountInfo(source);
		}

		@Override
		public AccountInfo[] newArray(int size)
		{
			return new AccountInfo[size];
		}
	};

	public static class Account
	    implements Parcelable
	{
		public String account;

		public String pwd;

		public String game;

		public Account()
		{

		}

		public Account(String account, String pwd, String game)
		{
			this.account = account;
			this.pwd = pwd;
			this.game = game;
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			// The order account, pwd, game must match the reads in the Parcel constructor;
			// swapping either side puts values into the wrong fields.
			dest.writeString(this.account);
			dest.writeString(this.pwd);
			dest.writeString(this.game);
		}

		protected Account(Parcel in)
		{
			this.account = in.readString();
			this.pwd = in.readString();
			this.game = in.readString();
		}

		public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>()
		{
			@Override
			public Account createFromParcel(Parcel source)
			{
				return new Account(source);
			}

			@Override
			public Account[] newArray(int size)
			{
				return new Account[size];
			}
		};
	}
}
