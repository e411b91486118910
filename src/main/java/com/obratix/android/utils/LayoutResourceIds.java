package com.obratix.android.utils;

/**
 * Layout ids are resolved by name when the class first loads. getIdentifier returns 0 when no
 * layout has that name, so each field holds 0 if its layout is missing.
 */
public final class LayoutResourceIds {
    private static String resourceType = "layout";
    public static int toastLayoutId;
    public static int loadingLayoutId;
    public static int loginMainLayoutId;
    public static int agreementLayoutId;
    public static int paymentLayoutId;

    static {
        // AppResourceLookup.resources and packageName must already be set when this class first
        // loads. A failure here becomes ExceptionInInitializerError.
        LayoutResourceIds.loadingLayoutId = AppResourceLookup.resources.getIdentifier("obratix_activity_loading", LayoutResourceIds.resourceType, AppResourceLookup.packageName);
        LayoutResourceIds.paymentLayoutId = AppResourceLookup.resources.getIdentifier("obratix_activity_payment", LayoutResourceIds.resourceType, AppResourceLookup.packageName);
        LayoutResourceIds.agreementLayoutId = AppResourceLookup.resources.getIdentifier("obratix_activity_agreement", LayoutResourceIds.resourceType, AppResourceLookup.packageName);
        LayoutResourceIds.toastLayoutId = AppResourceLookup.resources.getIdentifier("obratix_layout_toast_custom", LayoutResourceIds.resourceType, AppResourceLookup.packageName);
        LayoutResourceIds.loginMainLayoutId = AppResourceLookup.resources.getIdentifier("obratix_login_main", LayoutResourceIds.resourceType, AppResourceLookup.packageName);
        AppResourceLookup.resources.getIdentifier("obratix_login", LayoutResourceIds.resourceType, AppResourceLookup.packageName);
        AppResourceLookup.resources.getIdentifier("obratix_register", LayoutResourceIds.resourceType, AppResourceLookup.packageName);
        AppResourceLookup.resources.getIdentifier("alipay_alipay", LayoutResourceIds.resourceType, AppResourceLookup.packageName);
        AppResourceLookup.resources.getIdentifier("obratix_title", LayoutResourceIds.resourceType, AppResourceLookup.packageName);
        AppResourceLookup.resources.getIdentifier("alipay_alipay_title", LayoutResourceIds.resourceType, AppResourceLookup.packageName);
        AppResourceLookup.resources.getIdentifier("alipay_dialog_alert", LayoutResourceIds.resourceType, AppResourceLookup.packageName);
    }
}
