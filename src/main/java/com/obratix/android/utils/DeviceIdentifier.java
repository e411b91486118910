/*
 * Builds a device fingerprint from a Wi-Fi MAC, a Bluetooth address system property, a storage
 * serial and a hardware serial, joined with '|' in that fixed order. The Wi-Fi, storage and
 * hardware values are fetched once and cached in static fields by synchronized getters. The joined
 * string is scrambled with a running XOR and Base64-encoded; short strings and encoding failures
 * return the plain joined text instead.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;

import com.obratix.android.SdkManager;

public final class DeviceIdentifier
{

	// 缓存的设备标识
	private static String wifiMac = null,
			storageSerial = null, hardwareId = null;

	// 获取并缓存存储设备序列号
	private static synchronized String getStorageSerial()
	{
		if ( storageSerial != null )
			return storageSerial;
		
		// A null result leaves the cache empty, so the next call tries again.
		storageSerial = EmmcSerialReader.getEmmcSerial();
		return storageSerial;
	}

	// 拼接各项设备标识，然后将字节数组加密成字符串：
	// 第一个字节与数组长度做异或运算Byte[0] = Byte[0] ^ (Byte)数组长度 -> 保存
	// 之后每个字节与前一个字节作异或运算Byte[i] = Byte[i] ^ Byte[i - 1] -> 保存，以此类推，
	// 最后进行base64编码。
	public static String getDeviceFingerprint( Context context )
	{
		StringBuffer sb = new StringBuffer();
		String tmpAddress = getWifiMac( context );
		if ( tmpAddress != null )
		{
			tmpAddress = tmpAddress.replaceAll( "", "" ).toLowerCase();
			// A missing or rejected value still keeps its '|' separator, so each field stays at a
			// fixed position.
			if ( isUniformMac( tmpAddress ) )
				sb.append( tmpAddress );
		}
		// android蓝牙默认bd地址
		sb.append( '|' );
		tmpAddress = SdkManager.getSystemProperty( "persist.service.bdroid.bdaddr" );
		if ( tmpAddress.length() > 0 )
		{
			tmpAddress = tmpAddress.replaceAll( "", "" ).toLowerCase();
			if ( isUniformMac( tmpAddress ) )
				sb.append( tmpAddress );
		}
		sb.append( '|' );
		tmpAddress = getStorageSerial();
		if ( tmpAddress != null )
			sb.append( tmpAddress.toLowerCase() );
		sb.append( '|' );
		tmpAddress = getHardwareId();
		
		if ( tmpAddress != null )
			sb.append( tmpAddress.toLowerCase() );
		
		// 内容过短时直接返回原始字符串
		if ( sb.length() < 4 )
			return sb.toString();
		
		byte[] tmp = sb.toString().getBytes();
		// The first byte is XORed with the array length and each later byte with the
		// already-changed byte before it. Example: {0x61, 0x62} becomes {0x63, 0x01}; it is undone
		// by XORing each byte with its stored predecessor.
		tmp[0] ^= tmp.length;
		for ( int i = 1; i < tmp.length; ++i )
			tmp[i] = (byte) (tmp[i - 1] ^ tmp[i]);
		
		try
		{
			return new String( Base64.encode( tmp, Base64.DEFAULT ) );
		}
		catch ( Exception ex )
		{
			return sb.toString();
		}
	}

	/**
	 * Returns true only for a 12-character string with at least two different characters; null,
	 * any other length, or twelve identical characters give false.
	 */
	private static boolean isUniformMac( String mac )
	{
		if ( (mac == null) || (mac.length() != 12) )
			return false;

		char firstChar = mac.charAt( 0 );
		for ( int i = 1; i < mac.length(); ++i )
			if ( firstChar != mac.charAt( i ) )
				return true;
		return false;
	}

	private static synchronized String getHardwareId()
	{
		if ( hardwareId != null )
			return hardwareId;		
		hardwareId = DeviceSerial.getSerial();
		return hardwareId;
	}
	
	/**
	 * Caches the first result, preferring a system property and falling back to WifiManager
	 * connection info; an exception keeps whatever is cached and returns it.
	 */
	private static synchronized String getWifiMac( Context context )
	{
		try
		{
			if ( wifiMac != null )
				return wifiMac;
			
			// 先获取LG定制的wifiMac
			wifiMac = SdkManager.getSystemProperty( "wlan.lge.wifimac" );
			if ( wifiMac.length() > 0 )
				return wifiMac;
			
			// 否则再使用原来的方法获取wifimac
			if ( context == null )
				return wifiMac;
			
			WifiManager wifi = (WifiManager) context.getSystemService( Context.WIFI_SERVICE );
			if ( wifi == null )
				return wifiMac;
			
			WifiInfo info = wifi.getConnectionInfo();
			if ( info == null )
				return wifiMac;
			
			wifiMac = info.getMacAddress();
		}
		catch ( Exception ex )
		{
			// 出错时返回当前缓存的值
		}
		
		return wifiMac;
	}
}
