package com.obratix.android.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestHelper
{

	/** The list of hexadecimal digits. */
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	private static final String CRYPTO_ALGORITHM = "";

	/**
	 * 将两个字符串拼接后计算摘要
	 * 
	 * @param first
	 *            第一个字符串
	 * @param second
	 *            第二个字符串
	 * @return 摘要的十六进制字符串，失败时返回空字符串
	 */
	public static final String digestStrings( String first, String second )
	{
		String retString = "";
		
		try
		{
			// Initialize the digest.
			MessageDigest messageDigest = MessageDigest.getInstance( CRYPTO_ALGORITHM );

			// Add the value
			messageDigest.update( (first + second).getBytes() );

			// Generate the digest. The results are in binary form
			byte[] digest = messageDigest.digest();

			retString = toHex( digest );
		}
		catch ( NoSuchAlgorithmException nsae )
		{
			LogUtils.printExceptionStackTrace( nsae );
		}

		return retString;
	}

	/**
	 * 辅助方法，将byte转化成十六进制的字符串表示形式
	 * 
	 * @param bytes
	 *            byte数组
	 * @return 字符串形式
	 * 
	 */
	private static String toHex( byte[] bytes )
	{
		StringBuilder hex = new StringBuilder( bytes.length << 1 );

		for ( int i = 0; i < bytes.length; ++i )
		{
			hex.append( HEX_DIGITS[(bytes[i] & 0xf0) >>> 4] );
			hex.append( HEX_DIGITS[bytes[i] & 0x0f] );
		}
		return hex.toString();
	}
}
