/*
 * Holds SDK-wide settings in public static fields that other code reads directly. The static block
 * sets defaults when the class loads, and init then overwrites most of them from its arguments,
 * the package manager, device helpers, the screen and two config files from assets. Fields that
 * init does not touch, such as platform, loginMode and the timeouts, keep their defaults. Because
 * the state is static, a later init call replaces every field it sets. cacheDirName must be set
 * before readConfigFile runs.
 */
package com.obratix.android.model;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.DisplayMetrics;

import com.obratix.android.SdkManager;
import com.obratix.android.utils.DeviceIdentifier;
import com.obratix.android.utils.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public final class SdkInfo {
	public static String gameId;
	public static String appKey;
	public static String channel; 
	public static String versionName;
	public static String connectTimeout;
	public static String readTimeout;
    public static String writeTimeout;
	public static String deviceInfo;
	public static String extraInfo;
	public static boolean debugMode;
	public static String distributor;
	public static String platform;
	public static String screenSize;
	public static String deviceId;
	public static String apiVersion;
	public static String loginMode;
	public static String packageChannel;
	public static String sdkVersion;
	public static String appSecret;
	
	/**
	 * Directory under the app's files dir where readConfigFile keeps copied config files; it is
	 * null until init sets it.
	 */
	private static String cacheDirName;  
	
	static {
		distributor = "1";
		platform = "3";
		loginMode = "3";
		apiVersion = "1";
		screenSize = "";
		connectTimeout = "100";
		readTimeout = "100";
	    writeTimeout = "100";
	    extraInfo = "";
	}
	
	/**
	 * cacheDirName is assigned before the two readConfigFile calls because they build their paths
	 * from it; the context must be an Activity for screenSize to get a value.
	 */
	public static void init(Context context, String gameId, String appKey, String channel, String appSecret, String cacheDir, String sdkVersion, boolean debugMode, String defaultSdkPackageChannel) {
		SdkInfo.gameId = gameId;
		SdkInfo.appKey = appKey;
		SdkInfo.channel = channel;
		SdkInfo.debugMode = debugMode;
		SdkInfo.versionName = getVersionName(context);
		SdkInfo.cacheDirName = cacheDir;
		SdkInfo.sdkVersion = sdkVersion;
		SdkInfo.appSecret = appSecret;
		
		//SDK渠道号
		String distributor = readConfigFile(context, "distributor.txt");
		// The local distributor shadows the static field, so the static default is replaced by the
		// file's first line, or by the fixed fallback when the asset is missing.
		SdkInfo.distributor = (distributor == null)?"bili":distributor;
		
		SdkInfo.deviceId = SdkManager.getDeviceId(context);
		SdkInfo.deviceInfo = DeviceIdentifier.getDeviceFingerprint(context).trim();
		SdkInfo.screenSize = getScreenSize(context);
		// When ext.txt is missing, extraInfo becomes null rather than the "" default, and an empty
		// ext.txt gives "".
		SdkInfo.extraInfo = readConfigFile(context, "ext.txt");
	}
	

	/**
	 * Builds width*height in pixels, e.g. 1080 by 1920 gives "1080*1920"; the cast throws for a
	 * Context that is not an Activity, which is caught and leaves "".
	 */
	private static String getScreenSize(Context context) {
		String screenSize = "";
		
		try{
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenSize = dm.widthPixels + "*" + dm.heightPixels;
		}catch(Exception e){
			LogUtils.printExceptionStackTrace(e);
		}
		
		return screenSize;
	}

	/**
	 * Reads the versionName from the app's own package info, and returns "" if the package lookup
	 * throws.
	 */
	private static String getVersionName(Context context){
		String versionName = "";
		PackageManager packageManager = context.getPackageManager(); 
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		return versionName;
	}

	/**
	 * Only the first line is used. The first call copies the asset named fileName to
	 * files/<cacheDirName>/<package>/fileName, and later calls read that copy, so a changed asset
	 * is not picked up once a copy exists. cacheDirName must be set before this runs, which init
	 * does earlier. A file with no lines gives "", and a missing asset gives null.
	 */
	private static String readConfigFile(Context context, String fileName){
		String result = null;

		try {
			String absolutePath = context.getFilesDir().getAbsolutePath();
			// For example, with cacheDirName "cfg" and package "a.b", ext.txt maps to the path
			// <filesDir>/cfg/a.b/ext.txt.
			String filePath = absolutePath + '/' + cacheDirName + '/' + context.getPackageName() + '/' + fileName;
			File userFile = new File(filePath);
			if(!userFile.exists()){
				InputStreamReader inputReader = new InputStreamReader(context.getResources()
						.getAssets().open(fileName));
				
				BufferedReader bufReader = new BufferedReader(inputReader);
				result = bufReader.readLine();
				result = result == null ? "" : result;
				inputReader.close();
				//缓存到文件
				if ((userFile.getParentFile().isDirectory() || userFile.getParentFile().mkdirs()) && userFile.createNewFile()) {
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "utf8"));
					writer.write(result);
					writer.close();
				}
			}else{
				//从缓存文件中读取
				InputStreamReader inputReader = new InputStreamReader(new FileInputStream(filePath), "utf8");
				BufferedReader bufReader = new BufferedReader(inputReader);
				result = bufReader.readLine();
				result = result == null ? "" : result;
				inputReader.close();
			}
		} catch (IOException e) {
			// Any IOException, a missing asset included, is printed; result stays null, or keeps
			// the line already read if only the copy step failed.
			e.printStackTrace();
		}

		return result;
	}
	

}
