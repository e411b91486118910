/*
 * Holds one account's auth state (uid, access key, expiry, name, avatars, activation flag, RSA
 * key, coupon) and turns server JSON replies into it. Every parser first runs checkIsJSONObject
 * and most also run checkJSONResponse, so an empty reply, a non-object reply or a nonzero code
 * becomes an ApiException. JSONException is wrapped in ApiException except in the two coupon
 * parsers, which turn it into null or false. The merge methods build an instance from a cached
 * UserParcelable instead.
 */
package com.obratix.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.model.KeyValue;
import com.obratix.android.model.ObjectSerializer;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserParcelable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ObraTixAuth {
	public String mMid;
	public String mAccessKey;
	public String mExpires;
	public String mUName;
	public String mAvatar;
	public String mBig_Avatar;
	public boolean mActivate;
	public KeyValue mRsa;
	public ObjectSerializer mCoupon;

	/**
	 * An empty or null reply gives code -10002; a reply that parses to anything but an object,
	 * such as an array or a bare string, gives -10001 with the reply appended to the message;
	 * malformed text makes nextValue throw JSONException.
	 */
	public static JSONObject checkIsJSONObject(String response)
			throws ApiException, JSONException {
		if (TextUtils.isEmpty(response)) {
			throw new ApiException(-10002);
		}
		JSONTokener jsonTokener = new JSONTokener(response);
		Object json = jsonTokener.nextValue();
		if ((json == null) || (!(json instanceof JSONObject))) {
			throw new ApiException(-10001, ApiException.describeCode(-10001)
					+ response);
		}
		return (JSONObject) json;
	}

	public static void checkJSONResponse(JSONObject response)
			throws ApiException {
		// A missing code defaults to -1, so a reply without one is rejected too.
		int code = response.optInt("code", -1);
		if (code != 0) {
			String message = response.optString("message", "invalid response");
			throw new ApiException(code, message, response);
		}
	}

	public static ObraTixAuth mergeMyUserinfoCache(UserParcelable userCache) {
		ObraTixAuth auth = new ObraTixAuth();

		auth.mMid = String.valueOf(userCache.uid);
		auth.mAccessKey = userCache.access_token;
		auth.mExpires = String.valueOf(userCache.expire_in);
		auth.mUName = userCache.nickname;
		auth.mAvatar = userCache.avatar;
		auth.mBig_Avatar = userCache.s_avatar;
		// Fills a null activation in the passed cache object itself; parseBoolean then gives true
		// only for "true" in any letter case, so a cached "1" reads as not activated.
		if (userCache.activation == null) {
			userCache.activation = "true";
		}
		auth.mActivate = Boolean.parseBoolean(userCache.activation);

		return auth;
	}

	/**
	 * Same as mergeMyUserinfoCache except that mUName comes from username instead of nickname.
	 */
	public static ObraTixAuth mergeMyUserinfoCacheWithUser(
			UserParcelable userCache) {
		ObraTixAuth auth = new ObraTixAuth();

		auth.mMid = String.valueOf(userCache.uid);
		auth.mAccessKey = userCache.access_token;
		auth.mExpires = String.valueOf(userCache.expire_in);
		auth.mUName = userCache.username;
		auth.mAvatar = userCache.avatar;
		auth.mBig_Avatar = userCache.s_avatar;
		if (userCache.activation == null) {
			userCache.activation = "true";
		}
		auth.mActivate = Boolean.parseBoolean(userCache.activation);

		return auth;
	}

	public static ObjectSerializer parseGetCouponResponse(Context context,
			String response) throws ApiException {
		ObjectSerializer couponCache = null;
		try {
			JSONObject json = checkIsJSONObject(response);
			checkJSONResponse(json);
			// coupon_no is required even when has_coupon is 0: a missing field throws
			// JSONException and yields null, as does any missing coupon field below.
			int hasCoupon = json.getInt("has_coupon");
			String couponNo = json.getString("coupon_no");
			if (hasCoupon == 1 && !TextUtils.isEmpty(couponNo)) {
				String title = json.getString("title");
				String itemName = json.getString("item_name");
				String itemDesc = json.getString("item_desc");
				int couponStatus = json.getInt("coupon_status");
				String usedBeginTime = json.getString("used_begin_time");
				String usedEndTime = json.getString("used_end_time");

				couponCache = new ObjectSerializer(couponNo, title, itemName,
						itemDesc, couponStatus, usedBeginTime, usedEndTime);
			}
		} catch (JSONException e) {
			couponCache = null;
		}
		return couponCache;
	}

	public static boolean parseVerifyCouponResponse(Context context,
			String response) throws ApiException {
		// Returns true only for code 0; a nonzero code throws ApiException rather than returning
		// false, and false comes only from a JSONException.
		boolean success = false;
		try {
			JSONObject json = checkIsJSONObject(response);
			checkJSONResponse(json);
			success = true;
		} catch (JSONException e) {
			success = false;
		}
		return success;
	}

	public static void parseVoidResponse(String response) throws ApiException {
		try {
			JSONObject json = checkIsJSONObject(response);
			checkJSONResponse(json);
		} catch (JSONException e) {
			throw new ApiException(e);
		}
	}

	/**
	 * Copies only the display name and avatars; uid, key, expiry and activation stay as they are.
	 */
	public void mergeMyInfo(ObraTixAuth auth) {
		this.mUName = auth.mUName;
		this.mAvatar = auth.mAvatar;
		this.mBig_Avatar = auth.mBig_Avatar;
	}

	public void parseActivateResponse(String response) throws ApiException {
		try {
			JSONObject json = checkIsJSONObject(response);
			checkJSONResponse(json);
			this.mActivate = true;
		} catch (JSONException e) {
			throw new ApiException(e);
		}
	}

	public String[] parseBuildOrderResponse(String response)
			throws ApiException {
		try {
			JSONObject json = checkIsJSONObject(response);
			checkJSONResponse(json);
			return new String[] { json.optString("cashier_url"),
					json.optString("order_no") };
		} catch (JSONException e) {
			throw new ApiException(e);
		}
	}

	// Code 500001 means the account is not activated yet
	public void parseLoginResponse(String response) throws ApiException {
		try {
			JSONObject json = checkIsJSONObject(response);
			// uid, key and expiry are stored before the code is checked, so a rejected login still
			// overwrites them on this object; parseRenewResponse checks first and leaves them
			// untouched on error.
			this.mMid = json.optString("uid");

			this.mAccessKey = json.optString("access_key");
			// The fallback expiry applies only when the reply has no expires field.
			this.mExpires = json.optString("expires", "1449716572000");

			int code = json.optInt("code", -1);
			if (code != 0 && code != 500001) {
				String message = json.optString("message", "invalid response");
				throw new ApiException(code, message, json);
			}
			this.mActivate = (code != 500001);
		} catch (JSONException e) {
			throw new ApiException(e);
		}
	}

	public void parseRenewResponse(String response) throws ApiException {
		JSONObject json;
		try {
			json = checkIsJSONObject(response);
		} catch (JSONException e) {
			throw new ApiException(e);
		}
		int code = json.optInt("code", -1);
		if (code != 0 && code != 500001) {
			String message = json.optString("message", "invalid response");
			throw new ApiException(code, message, json);
		}

		this.mActivate = (code != 500001);
		this.mMid = json.optString("uid");
		this.mAccessKey = json.optString("access_key");
		this.mExpires = json.optString("expires", "1449716572000");
	}

	public void parseMyInfoResponse(String response) throws ApiException {
		try {
			JSONObject json = checkIsJSONObject(response);
			checkJSONResponse(json);

			this.mMid = json.optString("uid");
			this.mUName = json.optString("uname");
			this.mAvatar = json.optString("face");
			this.mBig_Avatar = json.optString("s_face");
		} catch (JSONException e) {
			throw new ApiException(e);
		}
	}

	public void parseRSAResponse(String response) throws ApiException {
		try {
			JSONObject json = checkIsJSONObject(response);
			checkJSONResponse(json);
			String rsaKey = json.optString("rsa_key");
			// checkJSONResponse has already passed, so the exception thrown for an empty rsa_key
			// carries code 0.
			if (TextUtils.isEmpty(rsaKey)) {
				int code = json.optInt("code", -1);
				String message = json.optString("message", "invalid response");
				throw new ApiException(code, message, json);
			}
			KeyValue kv = new KeyValue();
			// Removes the PEM header and footer lines and trims, leaving only the encoded key body
			// in value, with the hash field as key.
			kv.value = rsaKey.replace("-----BEGIN PUBLIC KEY-----", "")
					.replace("-----END PUBLIC KEY-----", "").trim();
			kv.key = json.optString("hash");
			json.optInt("timestamp");
			this.mRsa = kv;
		} catch (JSONException e) {
			throw new ApiException(e);
		}
	}

	public void parseRefreshTokenResponse(String response)
			throws ApiException {
		try {
			JSONObject json = checkIsJSONObject(response);
			checkJSONResponse(json);
			// Only the expiry changes; the access key is kept.
			this.mExpires = json.optString("expires", "1449716572000");
		} catch (JSONException e) {
			throw new ApiException(e);
		}
	}

	public String parseRegisterResponse(Context context, String response)
			throws ApiException {
		try {
			JSONObject json = checkIsJSONObject(response);
			checkJSONResponse(json);
			// uid is read as a string and parsed to int before it is written into the cached user
			// through UserCache.saveUser.
			String uid = json.getString("uid");

			UserCache userCache = new UserCache(context);

			UserParcelable user = userCache.getUser();
			user.uid = Integer.parseInt(uid);
			userCache.saveUser(user);
			return uid;
		} catch (JSONException e) {
			throw new ApiException(e);
		}
	}

	@Override
	public String toString() {
		return "ObraTixAuth [mMid=" + this.mMid + ", mAccessKey="
				+ this.mAccessKey + ", mExpires=" + this.mExpires
				+ ", mUName=" + this.mUName + ", mAvatar=" + this.mAvatar
				+ ", mBig_Avatar=" + this.mBig_Avatar + ", mActivate="
				+ this.mActivate + ", mRsa=" + this.mRsa + ", mCoupon="
				+ this.mCoupon + "]";
	}
}
