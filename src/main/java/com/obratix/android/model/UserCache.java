/*
 * Stores a single UserParcelable in the SecurePreferences file "login" under the entry "user", as
 * a string made by ObjectSerializer. The constructor fills SdkInfo.deviceId first when it is
 * empty, and passes that id to SecurePreferences.
 */
package com.obratix.android.model;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.SdkManager;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.SecurePreferences;

public final class UserCache {
	private String deviceId;
	private SecurePreferences cache = null;
	private Context context = null;

	public UserCache(Context context) {
		this.context = context;

		try {
			this.deviceId = SdkInfo.deviceId;
			if (TextUtils.isEmpty(this.deviceId)) {
				SdkInfo.deviceId = SdkManager.getDeviceId(this.context);
				this.deviceId = SdkInfo.deviceId;
			}
			// Any exception here is only logged, and cache then stays null.
			cache = new SecurePreferences(this.context, "login", this.deviceId, false);
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		} 
	}

	/**
	 * Never returns null: a missing or unreadable stored value gives a new, empty UserParcelable.
	 */
	public final UserParcelable getUser(){
		UserParcelable user = null;
		
		//tokenSerializer是序列化后的用户对象字符串
		String tokenSerializer = cache.getString("user");
		if(tokenSerializer != null){
			user = (UserParcelable) ObjectSerializer.deserialize(tokenSerializer);
		}
		
		if(user == null){
			user = new UserParcelable();
		}
		
		return user;
	}
	
	/**
	 * Overwrites whatever user was saved before.
	 */
	public final void saveUser(UserParcelable user){
		String userSerializer = ObjectSerializer.serialize(user);
		cache.putString("user", userSerializer);
	}
}
