/*
 * Resolves layout resource ids by name through DeviceInfoCollector.resources, once, when the class
 * is first initialised, and publishes five of them as public static ints. Every lookup is scoped
 * to DeviceInfoCollector.packageName with type "layout", so each name must exist as a layout in
 * that package. A name that is not found yields 0 rather than an exception.
 */
package com.obratix.android.utils;

public final class LayoutResourceIds {
    /**
     * Declared above the static block, so its initializer has already run when the block reads it.
     * Static initializers execute in source order, and moving this line below the block would pass
     * a null type to every lookup.
     */
    private static String resourceType = "layout";
    /**
     * Reading any of these fields first triggers class initialisation, so callers never see a
     * pre-initialisation value. A 0 they read means Resources.getIdentifier found no layout of
     * that name.
     */
    public static int toastLayoutId;
    public static int loadingLayoutId;
    public static int loginMainLayoutId;
    public static int agreementLayoutId;
    public static int paymentLayoutId;

    static {
        // DeviceInfoCollector.resources and packageName must already be set when this class first
        // loads. A failure here becomes ExceptionInInitializerError.
        LayoutResourceIds.loadingLayoutId = DeviceInfoCollector.resources.getIdentifier("obratix_activity_loading", LayoutResourceIds.resourceType, DeviceInfoCollector.packageName);
        LayoutResourceIds.paymentLayoutId = DeviceInfoCollector.resources.getIdentifier("obratix_activity_payment", LayoutResourceIds.resourceType, DeviceInfoCollector.packageName);
        LayoutResourceIds.agreementLayoutId = DeviceInfoCollector.resources.getIdentifier("obratix_activity_agreement", LayoutResourceIds.resourceType, DeviceInfoCollector.packageName);
        LayoutResourceIds.toastLayoutId = DeviceInfoCollector.resources.getIdentifier("obratix_layout_toast_custom", LayoutResourceIds.resourceType, DeviceInfoCollector.packageName);
        LayoutResourceIds.loginMainLayoutId = DeviceInfoCollector.resources.getIdentifier("obratix_login_main", LayoutResourceIds.resourceType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_login", LayoutResourceIds.resourceType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_register", LayoutResourceIds.resourceType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("alipay_alipay", LayoutResourceIds.resourceType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_title", LayoutResourceIds.resourceType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("alipay_alipay_title", LayoutResourceIds.resourceType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("alipay_dialog_alert", LayoutResourceIds.resourceType, DeviceInfoCollector.packageName);
    }
}
