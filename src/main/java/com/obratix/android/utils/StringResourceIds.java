/*
 * Resolves string resource ids by name through DeviceInfoCollector.resources in a single static
 * initializer, and publishes four of them as public static ints. Every lookup is scoped to
 * DeviceInfoCollector.packageName with type "string", so each name is resolved as
 * package:string/name. A name absent from that package yields 0 rather than an exception. The
 * block runs once, on first access to any of the public fields, so later changes to the resources
 * or package name are not seen.
 */
package com.obratix.android.utils;

public final class StringResourceIds {
    /**
     * Each stored id is a generated resource id, or 0 when the named string is missing. Passing 0
     * to a Resources getter such as getString throws Resources.NotFoundException.
     */
    public static int redoStringId;
    public static int confirmTitleStringId;
    public static int networkErrorStringId;
    public static int closeTitleStringId;
    /**
     * Declared above the static block, so its initializer has already run when the block reads it.
     * Static initializers execute in source order, and moving this line below the block would pass
     * a null type to every lookup.
     */
    private static String stringType = "string";

    static {
        // Runs once per class loader. If DeviceInfoCollector.resources is still null, the class
        // fails to initialise and every later access throws NoClassDefFoundError.
        DeviceInfoCollector.resources.getIdentifier("userform", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        // Stored and unstored lookups are interleaved. A lookup's position does not change its
        // result; it only decides whether the lookup runs before a call that throws.
        StringResourceIds.networkErrorStringId = DeviceInfoCollector.resources.getIdentifier("obratix_network_error", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        // Names without the shared prefix are resolved the same way, only in packageName and never
        // in the framework's android package.
        StringResourceIds.closeTitleStringId = DeviceInfoCollector.resources.getIdentifier("closetitle", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        // Each getIdentifier call is a runtime search by name, which the platform documents as
        // slower than using a compiled id. The block makes 59 such searches the first time the
        // class is used.
        DeviceInfoCollector.resources.getIdentifier("obratix_loadingTips", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_app_name", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_username", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_login", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_forgetpwd", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_fast_reg", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_username_hit", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_password_hit", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_new_password_hit", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_user_register", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_reg_title", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_service", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_agree", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_agreement", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_submit", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_retry", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_cancel", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_login_title", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_register_title", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_pay_title", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_user_modify_account_hit", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_user_change_password", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_user_modify_account", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_delbtn", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_rememberpwd", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_username_login_hit", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_password_login_hit", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_email", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_email_hit", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        // registertitle, paytitle and logintitle are separate entries from obratix_register_title,
        // obratix_pay_title and obratix_login_title; each name is matched exactly.
        DeviceInfoCollector.resources.getIdentifier("registertitle", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_sure", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("paytitle", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("logintitle", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        // The field's name and the resource name differ; code that reads confirmTitleStringId gets
        // the id of this entry.
        StringResourceIds.confirmTitleStringId = DeviceInfoCollector.resources.getIdentifier("alipay_confirm_title", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("hello_world", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("action_settings", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        // Matching is case-sensitive, so this mixed-case name must be spelled the same way in the
        // resource file.
        DeviceInfoCollector.resources.getIdentifier("PermissionDesCription", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("app_name", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        // redoStringId comes from this entry, not from the obratix_retry lookup above.
        StringResourceIds.redoStringId = DeviceInfoCollector.resources.getIdentifier("alipay_redo", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("back", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("alipay_content_description_icon", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("check_sign_failed", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("alipay_install_msp", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("alipay_install_alipay", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("alipay_cancel_install_msp", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("alipay_cancel_install_alipay", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("alipay_ensure", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("alipay_refresh", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("alipay_cancel", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("alipay_processing", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("alipay_download_fail", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("alipay_download", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("confirm_install", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("confirm_install_hint", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        // These two names are looked up with type "string", so only string entries with these
        // names match; a drawable of the same name returns 0 here.
        DeviceInfoCollector.resources.getIdentifier("obratix_logo", StringResourceIds.stringType, DeviceInfoCollector.packageName);
        DeviceInfoCollector.resources.getIdentifier("obratix_warnpic", StringResourceIds.stringType, DeviceInfoCollector.packageName);
    }
}
