/*
 * Carries a payment request between components as an Android Parcelable. writeToParcel writes
 * seventeen public fields in a fixed order, and the private Parcel constructor reads them back in
 * exactly that order. Any field added, removed or moved must change in both places, or later
 * values land in the wrong fields. PayRequestCreator builds instances through the package-private
 * two-argument constructor.
 */
package com.obratix.android.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class PayRequest implements Parcelable {
	public PayRequest() {
		super();
	}
	
	private PayRequest(Parcel in) {
		uid         = in.readInt();
		username    = in.readString();
		role        = in.readString();
		out_trade_no= in.readString();
		channel_id  = in.readString();
		merchant_id = in.readString();
		version     = in.readString();
		money       = in.readInt();
		game_money  = in.readInt();
		token       = in.readString();
		game_id     = in.readString();
		zone_id     = in.readString();
		timestemp   = in.readLong();
		item_name   = in.readString();
		item_desc   = in.readString();
		extension_info = in.readString();
		sign        = in.readString();
	}	

	/**
	 * The byte argument is ignored. It only gives PayRequestCreator, in the same package, a
	 * reachable constructor, since the Parcel one is private.
	 */
	PayRequest(Parcel in, byte unused) {
		this(in);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(uid);
		dest.writeString(username);
		dest.writeString(role);
		dest.writeString(out_trade_no);
		dest.writeString(channel_id);
		dest.writeString(merchant_id);
		dest.writeString(version);
		dest.writeInt(money);
		dest.writeInt(game_money);
		dest.writeString(token);
		dest.writeString(game_id);
		dest.writeString(zone_id);
		// timestemp is the only long, so the constructor must read it with readLong, not readInt,
		// or every field after it shifts.
		dest.writeLong(timestemp);
		dest.writeString(item_name);
		dest.writeString(item_desc);
		dest.writeString(extension_info);
		dest.writeString(sign);
	}

	/**
	 * Android looks up a public static field with this exact name to rebuild PayRequest objects
	 * from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new PayRequestCreator();

	public int uid;
	public String username;
	public String role;
	public String out_trade_no;
	public String channel_id;
	public String merchant_id;
	public String version;
	public int money;
	public int game_money;
	public String token;
	public String game_id;
	public String zone_id;
	public long timestemp;
	public String item_name;
	public String item_desc;
	public String extension_info;
	public String sign;

}
