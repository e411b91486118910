/*
 * Gathers build, telephony and display details for a Context into a JSONObject. It also holds the
 * app's Resources and package name in static fields that the resource-ID classes read during their
 * static initialization, so init must run before those classes load. buildDeviceInfoJson puts keys
 * in a fixed order inside one try block, so the first exception stops filling and the caller gets
 * only the keys put so far.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.URLEncoder;

import org.json.JSONObject;

public class DeviceInfoCollector {
	// 当前的上下文环境
	private Context context = null;
	/**
	 * Shared with the resource-ID classes in this package; it stays null until init runs.
	 */
	static Resources resources;
	static String packageName;
	
	public DeviceInfoCollector(Context context){
		this.context = context;	
	}
	
	private static String nullToEmpty( String str ) {
		return (str == null ? "" : str);
	}
	
	// 缓存资源对象和包名，供资源ID查找使用
	public static void init(Context context) {
		resources = context.getResources();
		packageName = context.getPackageName();
	}
	
	/**
	 * 获得当前设备的信息（包括IMEI、品牌等等信息）
	 * @return 设备信息
	 */
	public final JSONObject buildDeviceInfoJson() {
		// 获取电话管家对象
		TelephonyManager telephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				
		JSONObject json = new JSONObject();
		
		try {
			// 获取设备型号
			json.put("brand", android.os.Build.BRAND);
			json.put("model", android.os.Build.MODEL);
			json.put("sdk", android.os.Build.VERSION.SDK_INT);
			// Android系统版本
			json.put("release", android.os.Build.VERSION.RELEASE);
			
			// 手机基本信息
			json.put("SoftwareVersion", nullToEmpty( telephonyMgr.getDeviceSoftwareVersion() ));
			json.put("Line1Number", nullToEmpty( telephonyMgr.getLine1Number() ));
			json.put("NetworkCountryIso", telephonyMgr.getNetworkCountryIso());
			json.put("NetworkOperator", telephonyMgr.getNetworkOperator());
			// Non-ASCII operator names become UTF-8 percent escapes.
			json.put("NetworkOperatorName", URLEncoder.encode(telephonyMgr.getNetworkOperatorName(), "UTF-8"));
			json.put("NetworkType", String.valueOf(telephonyMgr.getNetworkType()));
			json.put("PhoneType", String.valueOf(telephonyMgr.getPhoneType()));
			// SIM卡基本信息
			json.put("SimCountryIso", telephonyMgr.getSimCountryIso());
			json.put("SimOperator", telephonyMgr.getSimOperator());
			json.put("SimOperatorName", telephonyMgr.getSimOperatorName());
			json.put("SimSerialNumber", nullToEmpty( telephonyMgr.getSimSerialNumber() ));
			json.put("SimState", telephonyMgr.getSimState() + "");
			// IMSI
			json.put("imsi", nullToEmpty( telephonyMgr.getSubscriberId() ));
			// IMEI
			json.put("imei", nullToEmpty( telephonyMgr.getDeviceId() ));
			String providerName = null;
			// Classification uses the IMSI's first five digits: 46000 or 46002, 46001 and 46003
			// map to fixed labels, any other prefix leaves providerName null, and a missing IMSI
			// gives "UNKNOW".
			if (null != telephonyMgr.getSubscriberId()) {
				if (telephonyMgr.getSubscriberId().startsWith("46000") || telephonyMgr.getSubscriberId().startsWith("46002")) {
					providerName = "CHINA_MOBILE";
				} else if (telephonyMgr.getSubscriberId().startsWith("46001")) {
					providerName = "CHINA_UNICOM";
				} else if (telephonyMgr.getSubscriberId().startsWith("46003")) {
					providerName = "CHINA_TELCOM";
				}

			} else {
				providerName = "UNKNOW";
			}
			
			// A null value makes org.json's put remove the key, so an unmatched prefix writes no
			// entry; the key name ends in a space.
			json.put("ProvidersName ", providerName);
			json.put("VoiceMailNumber", nullToEmpty( telephonyMgr.getVoiceMailNumber() ));
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			
			// 判断空指针
			if( dm != null ) {
				int dw = dm.widthPixels;
				int dh = dm.heightPixels;
				// The smaller side comes first so the value is the same in both orientations; for
				// example 1920x1080 at 480 dpi gives "1080*1920*480".
				int t1 = Math.min(dw, dh);
				int t2 = Math.max(dw, dh);
				json.put("Display", new StringBuilder().append(t1).append("*").append(t2).append("*").append(dm.densityDpi).toString());
			}
				
		} catch (Exception e) {
			// The exception is logged and swallowed, and the partly filled object is still
			// returned.
			LogUtils.printExceptionStackTrace( e );
		}
		
		LogUtils.d("head:" + json.toString());
		return json;
	}	

}
