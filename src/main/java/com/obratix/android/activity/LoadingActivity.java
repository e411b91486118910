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
	private int loadingIntCallingPid;

	private Context context;
	private UserCache _userCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutResourceIds.loadingLayoutId);
		loadingExtras = getIntent().getExtras();
		loadingIntCallingPid = Integer.valueOf(loadingExtras.getInt(
				"CallingPid", 0));
		String loadingAction = loadingExtras.getString("action");
		if (loadingAction == null || loadingAction.equals("")) {
			loadingAction = "checklogin";
		}
		context = this;
		_userCache = new UserCache(context);

		String callback = null;

		SdkCallHelper.results.remove(loadingIntCallingPid);
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("result", -1);
			object.put("error_msg", "用户未登录或登录已超时");
			object.put("error_code", 3001);
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}

		if (loadingAction.equalsIgnoreCase("checklogin")) {
			try {
				object = new JSONObject();
				UserParcelable u = _userCache.getUser();
				boolean login_state = SdkManager.sdkUtils.checkIsLogined(u);
				LogUtils.d(u.toString()+login_state);
				object.put("result", 1);
				object.put("logined", String.valueOf(login_state));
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
			UserCache u = new UserCache(context);
			UserParcelable user2 = u.getUser();
			if (SdkManager.sdkUtils.checkIsLogined(user2)) {
				try {
					String u2 = user2.username;
					boolean r = Boolean.parseBoolean(user2.remember_passwrod);
					if (r) {
						String p = user2.password;
						user2 = new UserParcelable();
						user2.original_password = String.valueOf(r);
						user2.original_password = p;
						user2.password = p;
						user2.remember_passwrod = String.valueOf(r);
					} else {
						user2 = new UserParcelable();
					}
					if (u2 != null && !u2.equals("")) {
						user2.username = u2;
					}
					u = new UserCache(context);
					u.saveUser(user2);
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
			UserCache u;
			try {
				u = new UserCache(context);
				UserParcelable user2 = u.getUser();
				if (SdkManager.sdkUtils.checkIsLogined(user2)) {
					object = new JSONObject();
					object.put("result", "1");
					object.put("uid", user2.uid);
					object.put("username", user2.username);
					object.put("access_token", user2.access_token);
					object.put("avatar", user2.avatar);
					object.put("s_avatar", user2.s_avatar);
					object.put("expire_times", user2.expire_in);
					object.put("refresh_token", user2.refresh_token);
					object.put("last_login_time", user2.last_login_time);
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
		SdkCallHelper.results.put(loadingIntCallingPid, callback);
		Integer pid = (Integer) SdkCallHelper.pidLocks.get(loadingIntCallingPid);
		try {
			synchronized (pid) {
				pid.notifyAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LoadingActivity.this.finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();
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
