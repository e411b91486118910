/*
 * Looks up animation resource IDs by name in the host package once, when the class is first
 * loaded, and stores them in public static fields. Each lookup reads DeviceInfoCollector's static
 * resources and packageName, so DeviceInfoCollector.init must run before any field here is first
 * touched.
 */
package com.obratix.android.utils;

public final class AnimResIds {
	private static String resourceType = "anim";
	
	public static int animProgressA;
	public static int animProgressB;
	public static int animProgressC;
	public static int animProgressD;
	public static int animProgressE;

	static {
		DeviceInfoCollector.resources.getIdentifier("obratix_animate_progress", resourceType, DeviceInfoCollector.packageName);
		animProgressA = DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		animProgressB = DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		animProgressC = DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		animProgressD = DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		animProgressE = DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
	}
}
