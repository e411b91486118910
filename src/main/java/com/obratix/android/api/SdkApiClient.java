/*
 * Every request carries app_id, merchant_id and server_id from SdkInfo plus the call's own pairs,
 * all in the URL query. Calls that send a password first fetch an RSA key with its own request, so
 * a login or register costs two round trips. saveUser and clearSession touch only UserCache and
 * never reach the network. The ObraTixAuth parser that matches each path turns the reply into the
 * result.
 */
package com.obratix.android.api;

import android.content.Context;
import android.net.Uri;

import com.obratix.android.SdkManager;
import com.obratix.android.api.asynchttp.HttpManager;
import com.obratix.android.model.ObjectSerializer;
import com.obratix.android.model.SdkInfo;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;

/**
 * The built-in AuthApi: each call is one GET to the sign-in server, walked over the active hosts
 * by a DomainRequester, and its reply is read by the ObraTixAuth parser that fits. Calls without
 * a throws clause log an ApiException and return null (false for verifyCoupon).
 */
public class SdkApiClient implements AuthApi {
	/**
	 * Shared by every call, and its active host list is read again on each request, so a change to
	 * it applies to the next call.
	 */
	public static DomainConfig config = new DomainConfig(0);

	/**
	 * The base keys go in first, so a pair with the same key replaces one of them. The loop stops
	 * at i + 1 < length, so with three arguments only the first pair is kept and the odd one is
	 * dropped.
	 */
	private static Map params(String... pairs) {
		Map map = new HashMap();
		// The keys do not match the SdkInfo fields by name: app_id comes from appKey, merchant_id
		// from gameId and server_id from channel.
		map.put("app_id", SdkInfo.appKey);
		map.put("merchant_id", SdkInfo.gameId);
		map.put("server_id", SdkInfo.channel);
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	private static DomainRequester requester(final Context context, final String path, final Map params) {
		return new DomainRequester() {
			@Override
			public Object doRequest(String domain) throws ApiException, IOException, HttpException {
				// Runs again for each host tried, against the same map, so every retry sends what
				// the earlier attempt left in it.
				fillParams(params);
				Uri.Builder builder = Uri.parse(domain + path).buildUpon();
				CollectApi.appendParams(params, builder);
				// Only parameters in the URL; the request has no body.
				return HttpManager.executeForString(context, new HttpGet(builder.build().toString()));
			}
		};
	}

	private static String call(Context context, String path, Map params) throws ApiException {
		// requestDomains declares only ApiException, so IOException and HttpException never reach
		// callers of call.
		return (String) requester(context, path, params).requestDomains(0, config.getActiveHosts(), path);
	}

	private static String callOrThrow(Context context, String path, Map params)
			throws ApiException, IOException, HttpException {
		// Lets IOException and HttpException through to the caller; logout and renewAuth rely on
		// this.
		return (String) requester(context, path, params).requestDomainsOrThrow(0, config.getActiveHosts(), path);
	}

	/**
	 * The password travels RSA-encrypted with the server's key, prefixed by its hash.
	 */
	private static String encryptPassword(Context context, String password) throws ApiException {
		// The key is fetched again for every password call and never cached; if that fetch fails,
		// the ApiException reaches the calling method's catch.
		ObraTixAuth rsa = new ObraTixAuth();
		rsa.parseRSAResponse(call(context, "/api/client/rsa", params()));
		return SdkManager.rsaEncrypt(rsa.mRsa.key + password, rsa.mRsa.value);
	}

	@Override
	public void saveUser(Context context, String uid, String userName, String nickname,
			String accessToken, String expires, String avatar) {
		// Reads the cached user and changes only these fields before saving, so other cached
		// fields are kept.
		UserCache cache = new UserCache(context);
		UserParcelable user = cache.getUser();
		// A uid or expires that is not a number throws NumberFormatException out of this method
		// before anything is saved.
		user.uid = Integer.valueOf(uid);
		user.username = userName;
		user.nickname = nickname;
		user.access_token = accessToken;
		user.refresh_token = accessToken;
		user.expire_in = Long.valueOf(expires);
		user.avatar = avatar;
		cache.saveUser(user);
	}

	@Override
	public ObraTixAuth fetchAuth(Context context, String accessToken) {
		try {
			ObraTixAuth auth = new ObraTixAuth();
			auth.parseMyInfoResponse(call(context, "/api/client/myinfo", params("access_key", accessToken)));
			return auth;
		} catch (ApiException e) {
			LogUtils.printExceptionStackTrace(e);
			return null;
		}
	}

	@Override
	public ObraTixAuth fetchAuthByUser(Context context, String userName, String password) {
		// Sends an empty captcha.
		return fetchAuthWithPassword(context, userName, password, "");
	}

	/**
	 * Code 500001 (not activated) still returns the auth, with mActivate false.
	 */
	@Override
	public ObraTixAuth fetchAuthWithPassword(Context context, String userName, String password, String captcha) {
		try {
			ObraTixAuth auth = new ObraTixAuth();
			auth.parseLoginResponse(call(context, "/api/client/login", params("user", userName,
					"pwd", encryptPassword(context, password), "captcha", captcha)));
			return auth;
		} catch (ApiException e) {
			LogUtils.printExceptionStackTrace(e);
			return null;
		}
	}

	/**
	 * Activates the account of accessToken with an activation code.
	 */
	@Override
	public ObraTixAuth loginByCode(Context context, String accessToken, String code) {
		try {
			ObraTixAuth auth = new ObraTixAuth();
			auth.parseActivateResponse(call(context, "/api/client/activate", params("access_key", accessToken, "code", code)));
			return auth;
		} catch (ApiException e) {
			LogUtils.printExceptionStackTrace(e);
			return null;
		}
	}

	@Override
	public void logout(Context context) throws ApiException, HttpException, IOException {
		String accessToken = new UserCache(context).getUser().access_token;
		// A missing token is sent as an empty string, so logout still reaches the server when no
		// one is cached.
		ObraTixAuth.parseVoidResponse(callOrThrow(context, "/api/client/logout",
				params("access_key", accessToken == null ? "" : accessToken)));
	}

	@Override
	public ObraTixAuth refreshAuth(Context context, String accessToken) {
		try {
			ObraTixAuth auth = new ObraTixAuth();
			auth.parseRefreshTokenResponse(call(context, "/api/client/refresh_token", params("access_key", accessToken)));
			return auth;
		} catch (ApiException e) {
			LogUtils.printExceptionStackTrace(e);
			return null;
		}
	}

	@Override
	public ObraTixAuth renewAuth(Context context, String accessToken, String loginType)
			throws ApiException, HttpException, IOException {
		ObraTixAuth auth = new ObraTixAuth();
		auth.parseRenewResponse(callOrThrow(context, "/api/client/renew_token",
				params("access_key", accessToken, "login_type", loginType)));
		return auth;
	}

	@Override
	public ObjectSerializer fetchCoupon(Context context, String accessToken, String applyId, int type) {
		try {
			return ObraTixAuth.parseGetCouponResponse(context, call(context, "/api/client/coupon",
					params("access_key", accessToken, "apply_id", applyId, "type", String.valueOf(type))));
		} catch (ApiException e) {
			LogUtils.printExceptionStackTrace(e);
			return null;
		}
	}

	@Override
	public boolean verifyCoupon(Context context, String accessToken, String couponNo) {
		try {
			return ObraTixAuth.parseVerifyCouponResponse(context, call(context, "/api/client/verify_coupon",
					params("access_key", accessToken, "coupon_no", couponNo)));
		} catch (ApiException e) {
			LogUtils.printExceptionStackTrace(e);
			return false;
		}
	}

	@Override
	public void clearSession(Context context) {
		// Overwrites the cached user with a new UserParcelable instead of removing the entry.
		new UserCache(context).saveUser(new UserParcelable());
	}

	/**
	 * Returns the new account's uid; the register form's e-mail goes in the last argument.
	 */
	@Override
	public String registerUser(Context context, String userName, String password, String email) {
		try {
			return new ObraTixAuth().parseRegisterResponse(context, call(context, "/api/client/register",
					params("user", userName, "pwd", encryptPassword(context, password), "email", email)));
		} catch (ApiException e) {
			LogUtils.printExceptionStackTrace(e);
			return null;
		}
	}

	@Override
	public void updateUserInfo(Context context, String accessToken, String nickname) {
		try {
			// Errors are only logged, so the caller cannot tell whether the nickname changed.
			ObraTixAuth.parseVoidResponse(call(context, "/api/client/update_user",
					params("access_key", accessToken, "uname", nickname)));
		} catch (ApiException e) {
			LogUtils.printExceptionStackTrace(e);
		}
	}

	@Override
	public String[] buildOrder(Context context, String accessToken, String uid, String userName,
			String role, String money, String gameMoney, String outTradeNo, String subject,
			String body, String extensionInfo, String notifyUrl) throws ApiException {
		// Only ApiException reaches the caller, because call absorbs network and HTTP errors;
		// amounts and ids all travel as strings.
		return new ObraTixAuth().parseBuildOrderResponse(call(context, "/api/client/order",
				params("access_key", accessToken, "uid", uid, "username", userName, "role", role,
						"money", money, "game_money", gameMoney, "out_trade_no", outTradeNo,
						"subject", subject, "body", body, "extension_info", extensionInfo,
						"notify_url", notifyUrl)));
	}
}
