/*
 * Resolves attribute resource IDs by name in the host package, each public static field being set
 * by its initializer when the class loads. Those initializers read DeviceInfoCollector's static
 * resources and package name, so DeviceInfoCollector.init must run first; getIdentifier gives 0
 * for a name it cannot find.
 */
package com.obratix.android.utils;

public final class AttrResIds {
	private static String resourceType = "attr";
	
	public static int attrBackground = DeviceInfoCollector.resources.getIdentifier("background", resourceType, DeviceInfoCollector.packageName);
	public static int attrFrame = DeviceInfoCollector.resources.getIdentifier("frame", resourceType, DeviceInfoCollector.packageName);
	public static int attrMask = DeviceInfoCollector.resources.getIdentifier("mask", resourceType, DeviceInfoCollector.packageName);
	public static int attrThumbNormal = DeviceInfoCollector.resources.getIdentifier("thumb_normal", resourceType, DeviceInfoCollector.packageName);
    public static int attrThumbHighlight = DeviceInfoCollector.resources.getIdentifier("thumb_highlight", resourceType, DeviceInfoCollector.packageName);
}
