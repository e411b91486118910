/*
 * Builds one map of report parameters per instance from SDK settings, the cached user, device data
 * and the active network. It then sends login, register, payment and role-creation reports through
 * task objects run on a shared single-thread executor. Each task adds its own keys to this same
 * params map before turning every entry into a query parameter, so keys from an earlier report
 * remain for later ones unless overwritten. Failed sends pass the map to cacheParams. The static
 * helpers repeat the constructor's network, carrier and device lookups for callers that have no
 * instance.
 */
package com.obratix.android.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obratix.android.SdkManager;
import com.obratix.android.model.ObjectSerializer;
import com.obratix.android.model.SdkInfo;
import com.obratix.android.model.UserCache;
import com.obratix.android.utils.DeviceInfoCollector;
import com.obratix.android.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class CollectApi {

	/**
	 * One worker thread shared by every instance, so reports never run at the same time and are
	 * processed in submission order.
	 */
	public static ExecutorService executor = Executors.newFixedThreadPool(1);

	/**
	 * Raw map; the report tasks cast every key and value to String when building the URL, so any
	 * value that is not a String fails there with ClassCastException.
	 */
	public Map params;

	public Context context;
	
	private DeviceInfoCollector deviceInfo;

	/**
	 * Keeps "5" when the carrier name is missing or matches none of the three known names.
	 */
	private String operators = "5";
	
	/**
	 * Keeps "5" when there is no active network or its type is neither mobile nor Wi-Fi.
	 */
	private String netType = "5";

	private String model = "";
	
	private String release = "";
	
	public CollectApi(Context context) {
		this(context, "");
	}

	/**
	 * The uid passed here can still be replaced by the cached user's uid in the main constructor.
	 */
	public CollectApi(Context context, String uid) {
		this(context, SdkInfo.channel, SdkInfo.gameId, SdkInfo.appKey, uid, SdkInfo.apiVersion, SdkInfo.versionName, SdkInfo.distributor, SdkInfo.platform);
	}

	public CollectApi(Context context, String server_id, String merchant_id, String app_id,
			String uid, String sdk_log_type, String ver, String channel_id, String platform_type) {
		super();
		this.context = context;
		this.params = new HashMap();
		
		// getActiveNetworkInfo can return null when no network is active; the null check before
		// the switch covers that.
		ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo(); 
		
		deviceInfo = new DeviceInfoCollector(this.context);
		JSONObject jobj = deviceInfo.buildDeviceInfoJson();
		String provider = "UNKNOWN";
		// Lookup failures are swallowed, so a missing key leaves provider as UNKNOWN and operators
		// at its default.
		try {
			provider = jobj.getString("ProvidersName ");
		} catch (Exception e) {
		}
		if(!provider.equals("UNKNOWN")){
			if(provider.equals("CHINA_MOBILE")){
				operators = "1";
			}else if(provider.equals("CHINA_UNICOM")){
				operators = "2";
			}else if(provider.equals("CHINA_TELCOM")){
				operators = "3";
			}
		}
		try {
			model = jobj.getString("model");
		} catch (Exception e) {
		}
		try {
			release = jobj.getString("release");
		} catch (Exception e) {
		}
		// Example: an EDGE mobile connection sets netType to "2", Wi-Fi sets "4", and HSPA sets
		// "3".
		if (info != null && info.isConnectedOrConnecting()) {
			switch (info.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				switch (info.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					netType = "3";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					netType = "2";
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					netType = "1";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					netType = "5";
					break;
				default:
					netType = "5";
				}
				break;
			case ConnectivityManager.TYPE_WIFI:
				netType = "4";
				break;
			default:
			}
		}
		
		this.params.put("server_id", server_id);
		this.params.put("merchant_id", merchant_id);
		this.params.put("app_id", app_id);
		// The cached user's uid, as text, takes precedence over the uid argument whenever that
		// text is non-empty.
		String uid_tmp = String.valueOf((new UserCache(context)).getUser().uid);
		if (uid_tmp != null && uid_tmp.length() > 0) {
			uid = uid_tmp;
		}
		if (uid != null) {
			LogUtils.d("collect api pay uid = " + uid);
		}
		this.params.put("uid", uid);

		this.params.put("udid", SdkInfo.deviceInfo);
		this.params.put("sdk_log_type", sdk_log_type);
		this.params.put("ver", ver);
		this.params.put("channel_id", channel_id);
		this.params.put("platform_type", platform_type);
		this.params.put("net", netType);
		this.params.put("operators", operators);
		this.params.put("model", model);
		this.params.put("pf_ver", release);
		this.params.put("sdk_ver", SdkInfo.sdkVersion);
		
		// ad_ext is added only when SdkInfo.extraInfo is non-empty.
		addAdExt(this.params);
		
		// This JSON-shaped string of the three timeout values only goes to the debug log and is
		// not put into params.
		StringBuffer sb = new StringBuffer();
		sb.append("{\"ad_f").append("\":\"");
        sb.append(SdkInfo.connectTimeout);
        sb.append("\",\"ad_location_id").append("\":\"");
        sb.append(SdkInfo.readTimeout);
        sb.append("\",\"ad_channel_id").append("\":\"");
        sb.append(SdkInfo.writeTimeout);
        sb.append("\"}");
        
        LogUtils.d("",sb.toString());
        
        this.params.put("dp",SdkInfo.screenSize);
        
	}

	/**
	 * Uses the same mapping as the constructor but returns the result without touching any
	 * instance.
	 */
	public static String getNetType(Context c){
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo(); 
		String netType = "5";
		if (info != null && info.isConnectedOrConnecting()) {
			switch (info.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				switch (info.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					netType = "3";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					netType = "2";
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					netType = "1";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					netType = "5";
					break;
				default:
					netType = "5";
				}
				break;
			case ConnectivityManager.TYPE_WIFI:
				netType = "4";
				break;
			default:
			}
		}
		
		return netType;
	}
	
	public static void addAdExt(Map ps){
		if(!TextUtils.isEmpty(SdkInfo.extraInfo)){
			ps.put("ad_ext", SdkInfo.extraInfo);
		}
	}
	
	/**
	 * Returns on the first match; any other name, or a failed lookup, yields "5", matching the
	 * constructor's default.
	 */
	public static String getOperators(Context c){
		DeviceInfoCollector deviceInfo = new DeviceInfoCollector(c);
		JSONObject jobj = deviceInfo.buildDeviceInfoJson();
		String provider = "UNKNOWN";
		try {
			provider = jobj.getString("ProvidersName ");
		} catch (Exception e) {
		}
		if(!provider.equals("UNKNOWN")){
			if(provider.equals("CHINA_MOBILE")){
				return "1";
			}else if(provider.equals("CHINA_UNICOM")){
				return "2";
			}else if(provider.equals("CHINA_TELCOM")){
				return "3";
			}
		}
		return "5";
	}
	
	/**
	 * Returns an empty string when the device JSON has no model entry.
	 */
	public static String getDeviceModel(Context c){
		DeviceInfoCollector deviceInfo = new DeviceInfoCollector(c);
		JSONObject jobj = deviceInfo.buildDeviceInfoJson();
		String model = "";
		try {
			model = jobj.getString("model");
		} catch (Exception e) {
		}
		return model;
	}
	
	public static String getDeviceRelease(Context c){
		DeviceInfoCollector deviceInfo = new DeviceInfoCollector(c);
		JSONObject jobj = deviceInfo.buildDeviceInfoJson();
		String release = "";
		try {
			release = jobj.getString("release");
		} catch (Exception e) {
		}
		return release;
	}

	public final void reportLogin(int res, String account, int code) {
		// Returns at once; the task builds and sends the request later on the executor thread,
		// which calls the wrapper's run and never starts it as a thread of its own.
		executor.execute(new Thread(new LoginReportTask(this, res, account,
				code)));
	}

	public final void reportRegister(int res, String account, String email,
			int code) {
		executor.execute(new Thread(new RegReportTask(this, res, account,
				email, code)));
	}

	public final void reportPay(int res, String total_fee, String username, String role,
			String game_money, String recharge_order_no, String out_trade_no, String subject, int code) {

		executor.execute(new Thread(new PayReportTask(this, res, total_fee,
				recharge_order_no, out_trade_no, username, role, subject,
				game_money, code)));

	}

	private static final int CACHE_SIZE = 20;

	/**
	 * Reads the list from the private file, appends the map and writes the whole list back.
	 * synchronized keeps that read-modify-write whole for calls on the same instance. A null
	 * params leaves the file unwritten. The stored map is the one the tasks keep changing, so the
	 * file holds its contents as of this write.
	 */
	public final synchronized void cacheParams(Context context, Map params) {
		// 保留最近 20 条参数，超出时丢弃最早的一条
		LinkedList caches = (LinkedList) ObjectSerializer
				.deserialize(SdkManager.readPrivateFile(context,
						"collectApi_params_cache"));
		// When deserialize yields null, a fresh list is started.
		if (caches == null)
			caches = new LinkedList();
		if (params != null) {
			if (caches.size() >= CACHE_SIZE)
				caches.removeFirst();
			caches.add(params);
			SdkManager.writePrivateFile(context, "collectApi_params_cache",
					ObjectSerializer.serialize(caches));
		}

	}

	public final void reportCreateRole(String role, String role_id) {

		executor.execute(new Thread(new CreateRoleReportTask(this, role,
				role_id)));

	}

	/**
	 * Appends every entry of params to the builder as a query parameter, as the report tasks do.
	 */
	public static void appendParams(Map params, Uri.Builder builder) {
		// Order follows the map's iteration, so parameter order in the URL is not fixed.
		Iterator it = params.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			builder.appendQueryParameter((String) entry.getKey(),
					(String) entry.getValue());
		}
	}

}
