/*
 * Declares the account operations the SDK calls through SdkManager.authApi: login variants and
 * token renewal that yield ObraTixAuth results, coupon lookup and check, registration, profile
 * update, session clearing and order creation. TokenRefreshThread calls renewAuth once a minute
 * until it succeeds or the token is rejected, and ActivateRetryThread calls logout before it
 * queues the activation report.
 */
package com.obratix.android.api;

import com.obratix.android.model.ObjectSerializer;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Only logout, renewAuth and buildOrder declare checked exceptions. TokenRefreshThread and
 * ActivateRetryThread catch ApiException, HttpException and IOException from the first two;
 * PaymentActivity catches the ApiException of buildOrder.
 */
public abstract interface AuthApi {
	public abstract void saveUser(android.content.Context context,
			java.lang.String uid, java.lang.String userName,
			java.lang.String nickname, java.lang.String accessToken,
			java.lang.String expires, java.lang.String avatar);

	public abstract ObraTixAuth fetchAuth(android.content.Context context,
			java.lang.String accessToken);

	public abstract ObraTixAuth fetchAuthByUser(
			android.content.Context context, java.lang.String userName,
			java.lang.String password);

	public abstract ObraTixAuth fetchAuthWithPassword(
			android.content.Context context, java.lang.String userName,
			java.lang.String password, java.lang.String captcha);

	public abstract ObraTixAuth loginByCode(android.content.Context context,
			java.lang.String account, java.lang.String code);

	/**
	 * A throwing logout makes ActivateRetryThread count a failed attempt and try again, up to
	 * three attempts in all.
	 */
	public abstract void logout(android.content.Context context)
			throws ApiException, HttpException, IOException;

	public abstract ObraTixAuth refreshAuth(android.content.Context context,
			java.lang.String accessToken);

	/**
	 * TokenRefreshThread treats an ApiException with code -101 or 500002 as a rejected token and
	 * drops the cached account; any other failure leads to another try a minute later.
	 */
	public abstract ObraTixAuth renewAuth(android.content.Context context,
			java.lang.String accessToken, java.lang.String loginType)
			throws ApiException, HttpException, IOException;

	/**
	 * ObraTixAuth.parseGetCouponResponse builds this ObjectSerializer from a coupon reply, or
	 * gives null when there is no usable coupon.
	 */
	public abstract ObjectSerializer fetchCoupon(android.content.Context context,
			java.lang.String accessToken, String applyId, int type);

	public abstract boolean verifyCoupon(android.content.Context context,
			java.lang.String accessToken, java.lang.String couponNo);

	public abstract void clearSession(android.content.Context context);

	public abstract java.lang.String registerUser(
			android.content.Context context, java.lang.String userName,
			java.lang.String password, java.lang.String captcha);

	public abstract void updateUserInfo(android.content.Context context,
			java.lang.String accessToken, java.lang.String nickname);

	public abstract java.lang.String[] buildOrder(
			android.content.Context context, java.lang.String accessToken,
			java.lang.String uid, java.lang.String userName,
			java.lang.String role, java.lang.String money,
			java.lang.String gameMoney, java.lang.String outTradeNo,
			java.lang.String subject, java.lang.String body,
			java.lang.String extensionInfo, java.lang.String notifyUrl)
			throws ApiException;
}
