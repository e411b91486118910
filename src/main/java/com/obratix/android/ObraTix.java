/*
 * Listeners are called only from deliver, which always runs on the main looper. A worker's JSON
 * string, or its exception text, is turned there into onSuccess, onFailed or onError. login,
 * register and pay first pass NetworkStateChecker; logout, isLogin and getUserInfo go straight to
 * the worker. pay wraps its OrderCallbackListener in a CallbackListener adapter, so it shares run
 * and deliver. init must come first because it fills DeviceInfoCollector and SdkInfo, which later
 * calls read.
 */
package com.obratix.android;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obratix.android.api.CollectApi;
import com.obratix.android.api.CollectApiScheduler;
import com.obratix.android.api.TokenRefreshThread;
import com.obratix.android.callbacklistener.AccountCallBackListener;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.OrderCallbackListener;
import com.obratix.android.dynamic.IBSGameSdk;
import com.obratix.android.helper.SdkCallHelper;
import com.obratix.android.model.SdkInfo;
import com.obratix.android.model.UserCache;
import com.obratix.android.utils.DeviceInfoCollector;

import java.util.Iterator;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * The entry point a game calls. Each call runs the blocking SDK call on a worker thread and hands
 * its parsed result to the listener on the main thread.
 */
public class ObraTix implements IBSGameSdk {
	/**
	 * Static, so one listener serves the whole process, and a setAccountListener call on any
	 * instance replaces it.
	 */
	public static AccountCallBackListener mAccountCallBack;
	/**
	 * Read and written only under the ObraTix.class lock in init, and never reset, so a second
	 * init starts no second scheduler.
	 */
	private static boolean schedulerStarted;

	private final Activity activity;
	private final SdkCallHelper callHelper;
	private final SdkManager sdkManager;
	private final NetworkStateChecker networkChecker;
	/**
	 * deliver runs on this main-looper handler, so listeners may touch views directly.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ObraTix(Activity activity) {
		this.activity = activity;
		this.callHelper = new SdkCallHelper(activity);
		this.sdkManager = new SdkManager(activity);
		this.networkChecker = new NetworkStateChecker(activity);
	}

	/**
	 * Sets the SDK going for the game's merchant id, app id, server id and app secret. The
	 * statistics scheduler starts once per process, after the modules are loaded.
	 */
	public static ObraTix init(Activity activity, String merchantId, String appId, String serverId, String appSecret) {
		// Runs before anything else, because IdRes and the screens resolve their ids through
		// DeviceInfoCollector's resources and packageName.
		DeviceInfoCollector.init(activity);
		SdkInfo.init(activity, merchantId, appId, serverId, appSecret, "obratix",
				new SdkConstant().getSDK_Version(), false, SdkInfo.distributor);
		ObraTix sdk = new ObraTix(activity);
		sdk.callHelper.startRequest();
		synchronized (ObraTix.class) {
			if (!schedulerStarted) {
				schedulerStarted = true;
				// The serial executor runs this after the module loading that startRequest queued.
				AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
					public void run() {
						// The scheduler keeps the first instance's handler and the application
						// context; later inits do not change them.
						CollectApiScheduler.start(sdk.mainHandler, activity.getApplicationContext());
					}
				});
			}
		}
		return sdk;
	}

	@Override
	public void setAccountListener(AccountCallBackListener listener) {
		mAccountCallBack = listener;
	}

	@Override
	public void login(CallbackListener listener) {
		if (this.networkChecker.isConnected(listener)) {
			// Only login passes isLogin true, so only a successful login starts the
			// TokenRefreshThread in deliver.
			run(this.callHelper::login, listener, true);
		}
	}

	@Override
	public void register(CallbackListener listener) {
		if (this.networkChecker.isConnected(listener)) {
			run(this.callHelper::register, listener, false);
		}
	}

	@Override
	public void logout(CallbackListener listener) {
		// No network check here, so an offline logout runs on the worker anyway and its failure
		// comes back through deliver.
		run(this.callHelper::logout, listener, false);
	}

	@Override
	public void isLogin(CallbackListener listener) {
		run(this.callHelper::checkLogin, listener, false);
	}

	@Override
	public void getUserInfo(CallbackListener listener) {
		run(this.callHelper::getUserInfo, listener, false);
	}

	@Override
	public void pay(final int uid, final String username, final String role, final String zoneId, final int money,
			final int gameMoney, final String outTradeNo, final String itemName, final String itemDesc,
			final String extensionInfo, final OrderCallbackListener listener) {
		// Adapts the order listener to the shared path by adding this call's outTradeNo in front
		// of each outcome.
		CallbackListener orderListener = new CallbackListener() {
			public void onSuccess(Bundle bundle) {
				listener.onSuccess(outTradeNo, bundle);
			}

			public void onFailed(ObraTixError error) {
				listener.onFailed(outTradeNo, error);
			}

			public void onError(ObraTixError error) {
				listener.onError(outTradeNo, error);
			}
		};
		// The checker gets the adapter, so cancelling the offline dialog also reaches the
		// OrderCallbackListener with outTradeNo.
		if (this.networkChecker.isConnected(orderListener)) {
			run(() -> this.sdkManager.pay(uid, username, role, zoneId, money, gameMoney, outTradeNo, itemName,
					itemDesc, extensionInfo), orderListener, false);
		}
	}

	@Override
	public void createRole(String role, String roleId) {
		// Runs on the caller's thread, with no network check and no listener to report failure to.
		new CollectApi(this.activity).reportCreateRole(role, roleId);
	}

	private void run(final Callable<String> call, final CallbackListener listener, final boolean isLogin) {
		// Each call gets a fresh thread with no pool and no cancel, so calls made close together
		// run in parallel and may answer in any order.
		new Thread() {
			public void run() {
				String result;
				try {
					result = call.call();
				} catch (Exception e) {
					// Exception text is never JSON, so deliver sends it to onError with code -1;
					// for example, an IOException arrives as "java.io.IOException: ..." in the
					// message.
					result = e.toString();
				}
				final String answer = result;
				ObraTix.this.mainHandler.post(new Runnable() {
					public void run() {
						deliver(answer, listener, isLogin);
					}
				});
			}
		}.start();
	}

	/**
	 * result 1 is a success with a Bundle of the result's fields; result -1 a failure with its
	 * error_code and error_msg; an answer that is not JSON (such as "have runing") an error.
	 */
	private void deliver(String result, CallbackListener listener, boolean isLogin) {
		JSONObject json;
		try {
			json = new JSONObject(result);
		} catch (Exception e) {
			listener.onError(new ObraTixError(-1, result));
			return;
		}
		// optInt returns 0 for a missing key, so an answer without "result" counts as a failure;
		// {"result":0} gives onFailed with code 0 and message "".
		if (json.optInt("result") != 1) {
			listener.onFailed(new ObraTixError(json.optInt("error_code"), json.optString("error_msg")));
			return;
		}
		Bundle bundle = new Bundle();
		// Every value is stored as a string: "uid":42 becomes "42", and a nested object becomes
		// its JSON text.
		for (Iterator keys = json.keys(); keys.hasNext();) {
			String key = (String) keys.next();
			bundle.putString(key, json.optString(key));
		}
		if (isLogin) {
			// The refresh thread starts before onSuccess and reads the user now held by UserCache.
			new TokenRefreshThread(this.activity, new UserCache(this.activity).getUser()).start();
		}
		listener.onSuccess(bundle);
	}
}
