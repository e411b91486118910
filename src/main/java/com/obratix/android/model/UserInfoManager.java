/*
 * Keeps one UserInfoCache in the SecurePreferences file "userinfoCache" under the entry
 * "userinfo_cache". Each cacheBy method copies login fields from an ObraTixAuth into the given
 * user and stamps the current time. It then reads the whole cache, adds the user to one of its two
 * maps, and writes the whole cache back.
 */
package com.obratix.android.model;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.SdkManager;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.SecurePreferences;

public final class UserInfoManager {
	private String deviceId;
	private SecurePreferences cache = null;
	private Context context = null;
	
	/**
	 * Fills SdkInfo.deviceId when it is empty, so later readers of that field share the same id.
	 */
	public UserInfoManager(Context context) {
		this.context = context;
		
		try {
			this.deviceId = SdkInfo.deviceId;
			if (TextUtils.isEmpty(this.deviceId)) {
				SdkInfo.deviceId = SdkManager.getDeviceId(this.context);
				this.deviceId = SdkInfo.deviceId;
			}
			
			cache = new SecurePreferences(
					this.context, "userinfoCache", this.deviceId,
					false);
			
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
	}
	
	/**
	 * Returns an empty cache, never null, when nothing is stored or the stored string cannot be
	 * deserialized.
	 */
	public final UserInfoCache getUserInfoCache(){
		UserInfoCache userInfoCache = null;
		
		//tokenSerializer是序列化后的用户信息缓存对象字符串
		String tokenSerializer = cache.getString("userinfo_cache");
		if(tokenSerializer != null){
			userInfoCache = (UserInfoCache) ObjectSerializer.deserialize(tokenSerializer);
		}
		
		if(userInfoCache == null){
			userInfoCache = new UserInfoCache();
		}
		
		return userInfoCache;
	}
	
	/**
	 * Changes user in place; mMid must be a decimal int, because parseInt throws on null, empty or
	 * non-numeric text, whereas cacheByUid skips an empty mMid.
	 */
	public final void cacheByUsername(UserParcelable user, ObraTixAuth auth) {
		user.access_token = auth.mAccessKey;
		user.uid = Integer.parseInt(auth.mMid);
		user.refresh_token = auth.mAccessKey;
		if (!TextUtils.isEmpty(auth.mExpires)) {
			// expire_in keeps its previous value when mExpires is empty, but non-numeric text
			// still makes parseLong throw.
			user.expire_in = Long.parseLong(auth.mExpires);
		}
		user.avatar = auth.mAvatar;
		user.s_avatar = auth.mAvatar;
		user.last_login_time = (System.currentTimeMillis());
		
		UserInfoCache infoCache = getUserInfoCache();
		// A later user with the same username replaces the earlier entry, and HashMap also accepts
		// a null username.
		infoCache.userInfos.put(user.username,user);
		saveUserInfoCache(infoCache);
	}

	public final void saveUserInfoCache(UserInfoCache infoCache){
		String infoCacheSerializer = ObjectSerializer.serialize(infoCache);
		cache.putString("userinfo_cache", infoCacheSerializer);
	}
	
	/**
	 * When mMid is empty, uid keeps its old value, which is 0 for a new UserParcelable, so that
	 * user is stored under "0".
	 */
	public final void cacheByUid(UserParcelable user, ObraTixAuth auth) {
		user.access_token = auth.mAccessKey;
		if (!TextUtils.isEmpty(auth.mMid)) {
			user.uid = Integer.parseInt(auth.mMid);
		}
		user.refresh_token = auth.mAccessKey;
		if (!TextUtils.isEmpty(auth.mExpires)) {
			user.expire_in = Long.parseLong(auth.mExpires);
		}
		user.avatar = auth.mAvatar;
		user.s_avatar = auth.mAvatar;
		user.last_login_time = (System.currentTimeMillis());
		
		UserInfoCache infoCache = getUserInfoCache();
		// The uid is stored as its decimal string, e.g. 42 becomes "42", so lookups must use the
		// string form.
		infoCache.uidInfos.put(String.valueOf(user.uid),user);
		saveUserInfoCache(infoCache);
	}
}
