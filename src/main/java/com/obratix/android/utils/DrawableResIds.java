/*
 * Resolves drawable resource IDs by name in the host package when the class is first loaded, and
 * keeps three of them in public static fields. Every lookup goes through DeviceInfoCollector's
 * static resources and package name, so DeviceInfoCollector.init must run before any field is
 * read. Otherwise class initialization fails with a NullPointerException and the class stays
 * unusable for the rest of the process.
 */
package com.obratix.android.utils;

public final class DrawableResIds {
	private static String resourceType = "drawable";
	
	/**
	 * Set once in the static block; getIdentifier returns 0 when no resource of that name exists,
	 * so 0 means not found.
	 */
	public static int dialogIconId;
	public static int biliSmallLogo;
	public static int sharejoyLogo;

	// 只保存部分资源的ID，其余的查找结果不使用
	static {
		DeviceInfoCollector.resources.getIdentifier("alipay_dialog_bg_click", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("alipay_dialog_bg_normal", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("alipay_dialog_button_colorlist", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("alipay_dialog_button_submit", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("alipay_dialog_cut_line", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("alipay_dialog_split_h", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("alipay_dialog_split_v", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("alipay_popup_bg", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("alipay_refresh", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("alipay_refresh_button", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("alipay_refresh_push", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("alipay_title", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("alipay_title_background", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("obratix_agreement_topbar", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("obratix_back_topbar_btn_press", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("obratix_check_box_normal", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("obratix_check_box_select", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("obratix_drawable_inputbg", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("obratix_float_menu_horizontal_divider", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("obratix_float_menu_vertical_divider", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("obratix_icon_close_press", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		dialogIconId = DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("obratix_inputbg_normal_high", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		// These two lookups are kept, unlike the calls around them.
		biliSmallLogo = DeviceInfoCollector.resources.getIdentifier("bili_small_logo", resourceType, DeviceInfoCollector.packageName);
		sharejoyLogo = DeviceInfoCollector.resources.getIdentifier("sharejoy_logo", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("corners_shape_activity", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("corners_shape_dialog", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("ic_launcher", resourceType, DeviceInfoCollector.packageName);
		DeviceInfoCollector.resources.getIdentifier("toast_back", resourceType, DeviceInfoCollector.packageName);
	}
}
