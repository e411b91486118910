/*
 * Exposes encryptParam, which is implemented in native code through JNI rather than in Java.
 */
package com.obratix.android.utils;

public class BSJNIUtils {
	public static native String encryptParam(String str);
}
