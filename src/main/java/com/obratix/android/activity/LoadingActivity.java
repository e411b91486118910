/*
 * Answers an SDK request by reading the cached user, building a JSON result string for the
 * requested action (login check, logout, or returning the user's session fields), and storing it
 * in SdkCallHelper.results under the CallingPid extra. It then wakes any thread waiting on the
 * lock object that SdkCallHelper.pidLocks holds for that pid, and finishes at once. All work runs
 * inside onCreate, so the loading layout is only shown briefly.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

import com.obratix.android.helper.SdkCallHelper;
import com.obratix.android.SdkManager;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserCache;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.LayoutResourceIds;

import org.json.JSONObject;

public class LoadingActivity extends Activity {

	private Bundle loadingExtras;
	private int callingPid;

	private Context context;
	private UserCache userCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutResourceIds.loadingLayoutId);
		loadingExtras = getIntent().getExtras();
		// A missing CallingPid extra gives 0, so the result is stored and the lock is looked up
		// under key 0.
		callingPid = loadingExtras.getInt("CallingPid", 0);
		String loadingAction = loadingExtras.getString("action");
		// A missing or empty action falls back to the login check.
		if (loadingAction == null || loadingAction.equals("")) {
			loadingAction = "checklogin";
		}
		context = this;
		userCache = new UserCache(context);

		String callback = null;

		// Drops any earlier result for this pid, so a waiter cannot read a stale answer before the
		// new one is put.
		SdkCallHelper.results.remove(callingPid);
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("result", -1);
			object.put("error_msg", "用户未登录或登录已超时");
			object.put("error_code", 3001);
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}

		// The action is matched case-insensitively, so "CheckLogin" also takes this branch.
		if (loadingAction.equalsIgnoreCase("checklogin")) {
			try {
				object = new JSONObject();
				UserParcelable user = userCache.getUser();
				// If reading or checking the user throws, for example on a null user at the
				// toString call, the catch still answers result 1 with logined "false".
				boolean loginState = SdkManager.sdkUtils.checkIsLogined(user);
				LogUtils.d(user.toString()+loginState);
				// Here result is the integer 1, while the logout and user-info branches put the
				// string "1", so callers must accept both forms.
				object.put("result", 1);
				object.put("logined", String.valueOf(loginState));
				callback = object.toString();
			} catch (Exception e) {
				try {
					object = new JSONObject();
					object.put("result", 1);
					object.put("logined", "false");
				} catch (Exception e2) {
					LogUtils.printExceptionStackTrace(e2);
				}
				callback = object.toString();
			}

		} else if (loadingAction
				.equalsIgnoreCase("obratix_logout")) {
			UserCache cache = new UserCache(context);
			UserParcelable user = cache.getUser();
			// Logout only proceeds for a logged-in user; otherwise it answers error 3001.
			if (SdkManager.sdkUtils.checkIsLogined(user)) {
				try {
					String username = user.username;
					// Any value other than "true" (case-insensitive) counts as false, including
					// null.
					boolean rememberPassword = Boolean.parseBoolean(user.remember_passwrod);
					if (rememberPassword) {
						String password = user.password;
						// The cached user is replaced by a fresh object that keeps only the
						// username and, when the password was remembered, the password and that
						// flag.
						user = new UserParcelable();
						user.original_password = password;
						user.password = password;
						user.remember_passwrod = String.valueOf(rememberPassword);
					} else {
						user = new UserParcelable();
					}
					// An empty username is not copied, so the saved user then has no username set.
					if (username != null && !username.equals("")) {
						user.username = username;
					}
					cache = new UserCache(context);
					cache.saveUser(user);
					object = new JSONObject();
					object.put("result", "1");
					object.put("tips", "注销成功");
					callback = object.toString();
				} catch (Exception e) {
					LogUtils.printExceptionStackTrace(e);
					try {
						object = new JSONObject();
						object.put("result", -1);
						object.put("error_msg", "注销失败");
						object.put("error_code", 3003);
					} catch (Exception e2) {
						LogUtils.printExceptionStackTrace(e2);
					}
					callback = object.toString();
				}
			} else {
				try {
					object = new JSONObject();
					object.put("result", -1);
					object.put("error_msg", "用户未登录或登录已超时");
					object.put("error_code", 3001);
				} catch (Exception e) {
					LogUtils.printExceptionStackTrace(e);
				}
				callback = object.toString();
			}

		} else {
			// Any other action returns the session fields; a logged-out user or a failure gives
			// error 3002 here, not the 3001 used by logout.
			UserCache cache;
			try {
				cache = new UserCache(context);
				UserParcelable user = cache.getUser();
				if (SdkManager.sdkUtils.checkIsLogined(user)) {
					object = new JSONObject();
					object.put("result", "1");
					object.put("uid", user.uid);
					object.put("username", user.username);
					object.put("access_token", user.access_token);
					object.put("avatar", user.avatar);
					object.put("s_avatar", user.s_avatar);
					// The key expire_times carries the user's expire_in field.
					object.put("expire_times", user.expire_in);
					object.put("refresh_token", user.refresh_token);
					object.put("last_login_time", user.last_login_time);
					callback = object.toString();
				} else {
					object = new JSONObject();
					object.put("result", -1);
					object.put("error_msg", "用户未登录或登录已超时");
					object.put("error_code", 3002);
					callback = object.toString();
				}
			} catch (Exception e) {
				try {
					object = new JSONObject();
					object.put("result", -1);
					object.put("error_msg", "用户未登录或登录已超时");
					object.put("error_code", 3002);
				} catch (Exception e1) {
					LogUtils.printExceptionStackTrace(e1);
				}
				callback = object.toString();
			}

		}
		// The result is put before the notify, so a thread woken by the lock finds it already
		// stored.
		SdkCallHelper.results.put(callingPid, callback);
		// If no lock was registered for this pid, the synchronized block throws
		// NullPointerException, the catch swallows it and the activity still finishes.
		Integer pid = (Integer) SdkCallHelper.pidLocks.get(callingPid);
		try {
			synchronized (pid) {
				pid.notifyAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			// Example: with a slop of 16 px and a 720 px wide decor view, a touch at x=740 is past
			// 736 and is consumed, while x=730 goes to super.
			int slop = ViewConfiguration.get(this)
					.getScaledWindowTouchSlop();
			View decorView = getWindow().getDecorView();
			// swallow touches outside the window's bounds so the window stays open
			if ((x < -slop) || (y < -slop)
					|| (x > (decorView.getWidth() + slop))
					|| (y > (decorView.getHeight() + slop)))
				return true;
		}
		// respect system default events
		return super.onTouchEvent(event);
	}
}
