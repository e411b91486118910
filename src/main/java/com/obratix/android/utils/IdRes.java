/*
 * Every field is filled by one Resources.getIdentifier lookup in the static initializer, which
 * runs on the first access to any member and goes top to bottom. getIdentifier returns 0 for a
 * name the package lacks, so a renamed layout id leaves its field at 0 and no error is raised
 * here. In GameExample the first access comes at the first findViewById, after ObraTix.init has
 * run DeviceInfoCollector.init.
 */
package com.obratix.android.utils;

/**
 * View ids of the SDK's layouts, resolved by name when the class first loads, like
 * LayoutResourceIds. DeviceInfoCollector.init must have run before.
 */
public final class IdRes {
    /**
     * Must stay above every lookup: the initializers run in order, and a lookup placed before this
     * line would pass null as the type and get 0.
     */
    private static String resourceType = "id";
    /**
     * Each string matches its field name, so an id renamed in a layout needs the string here
     * changed too, or the field silently becomes 0.
     */
    public static int activateButton = DeviceInfoCollector.resources.getIdentifier("activateButton", resourceType, DeviceInfoCollector.packageName);
    public static int activatePanel = DeviceInfoCollector.resources.getIdentifier("activatePanel", resourceType, DeviceInfoCollector.packageName);
    public static int activationCodeInput = DeviceInfoCollector.resources.getIdentifier("activationCodeInput", resourceType, DeviceInfoCollector.packageName);
    /**
     * The register form uses this id together with regUsernameInput, emailInput and
     * regPasswordInput, all read on Login_RegActivity.
     */
    public static int agreementCheck = DeviceInfoCollector.resources.getIdentifier("agreementCheck", resourceType, DeviceInfoCollector.packageName);
    public static int autoLoginPanel = DeviceInfoCollector.resources.getIdentifier("autoLoginPanel", resourceType, DeviceInfoCollector.packageName);
    public static int backButtonId = DeviceInfoCollector.resources.getIdentifier("backButtonId", resourceType, DeviceInfoCollector.packageName);
    public static int clearAccountButton = DeviceInfoCollector.resources.getIdentifier("clearAccountButton", resourceType, DeviceInfoCollector.packageName);
    public static int clearEmailButton = DeviceInfoCollector.resources.getIdentifier("clearEmailButton", resourceType, DeviceInfoCollector.packageName);
    public static int clearRegPasswordButton = DeviceInfoCollector.resources.getIdentifier("clearRegPasswordButton", resourceType, DeviceInfoCollector.packageName);
    public static int closeButtonId = DeviceInfoCollector.resources.getIdentifier("closeButtonId", resourceType, DeviceInfoCollector.packageName);
    public static int contentLayoutId = DeviceInfoCollector.resources.getIdentifier("contentLayoutId", resourceType, DeviceInfoCollector.packageName);
    /**
     * If DeviceInfoCollector.resources is still null at first access, initialization throws
     * ExceptionInInitializerError, and every later use of IdRes in the process fails with
     * NoClassDefFoundError.
     */
    public static int emailInput = DeviceInfoCollector.resources.getIdentifier("emailInput", resourceType, DeviceInfoCollector.packageName);
    public static int errorLayoutId = DeviceInfoCollector.resources.getIdentifier("errorLayoutId", resourceType, DeviceInfoCollector.packageName);
    public static int helpLink = DeviceInfoCollector.resources.getIdentifier("helpLink", resourceType, DeviceInfoCollector.packageName);
    public static int infoDetail = DeviceInfoCollector.resources.getIdentifier("infoDetail", resourceType, DeviceInfoCollector.packageName);
    public static int infoRange = DeviceInfoCollector.resources.getIdentifier("infoRange", resourceType, DeviceInfoCollector.packageName);
    public static int infoTitle = DeviceInfoCollector.resources.getIdentifier("infoTitle", resourceType, DeviceInfoCollector.packageName);
    public static int loadingLayoutId = DeviceInfoCollector.resources.getIdentifier("loadingLayoutId", resourceType, DeviceInfoCollector.packageName);
    public static int loggedInHint = DeviceInfoCollector.resources.getIdentifier("loggedInHint", resourceType, DeviceInfoCollector.packageName);
    public static int loginPanel = DeviceInfoCollector.resources.getIdentifier("loginPanel", resourceType, DeviceInfoCollector.packageName);
    public static int loginPasswordInput = DeviceInfoCollector.resources.getIdentifier("loginPasswordInput", resourceType, DeviceInfoCollector.packageName);
    public static int loginScrollView = DeviceInfoCollector.resources.getIdentifier("loginScrollView", resourceType, DeviceInfoCollector.packageName);
    public static int loginSubmitButton = DeviceInfoCollector.resources.getIdentifier("loginSubmitButton", resourceType, DeviceInfoCollector.packageName);
    public static int loginUsernameInput = DeviceInfoCollector.resources.getIdentifier("loginUsernameInput", resourceType, DeviceInfoCollector.packageName);
    public static int progressLayoutId = DeviceInfoCollector.resources.getIdentifier("progressLayoutId", resourceType, DeviceInfoCollector.packageName);
    /**
     * The values are read once per process, so a later DeviceInfoCollector.init with another
     * context does not refresh them.
     */
    public static int regPasswordInput = DeviceInfoCollector.resources.getIdentifier("regPasswordInput", resourceType, DeviceInfoCollector.packageName);
    public static int regUsernameInput = DeviceInfoCollector.resources.getIdentifier("regUsernameInput", resourceType, DeviceInfoCollector.packageName);
    public static int registerPanel = DeviceInfoCollector.resources.getIdentifier("registerPanel", resourceType, DeviceInfoCollector.packageName);
    public static int registerScrollView = DeviceInfoCollector.resources.getIdentifier("registerScrollView", resourceType, DeviceInfoCollector.packageName);
    /**
     * A click on this id's view submits the register form, and the register listener hears the
     * outcome.
     */
    public static int registerSubmitButton = DeviceInfoCollector.resources.getIdentifier("registerSubmitButton", resourceType, DeviceInfoCollector.packageName);
    public static int reloadButtonId = DeviceInfoCollector.resources.getIdentifier("reloadButtonId", resourceType, DeviceInfoCollector.packageName);
    public static int rememberPasswordCheck = DeviceInfoCollector.resources.getIdentifier("rememberPasswordCheck", resourceType, DeviceInfoCollector.packageName);
    public static int resultConfirmButton = DeviceInfoCollector.resources.getIdentifier("resultConfirmButton", resourceType, DeviceInfoCollector.packageName);
    public static int resultPanel = DeviceInfoCollector.resources.getIdentifier("resultPanel", resourceType, DeviceInfoCollector.packageName);
    public static int showPasswordSwitch = DeviceInfoCollector.resources.getIdentifier("showPasswordSwitch", resourceType, DeviceInfoCollector.packageName);
    public static int showRegPasswordSwitch = DeviceInfoCollector.resources.getIdentifier("showRegPasswordSwitch", resourceType, DeviceInfoCollector.packageName);
    /**
     * The player's button that ends a login on Login_RegActivity.
     */
    public static int startGameButton = DeviceInfoCollector.resources.getIdentifier("startGameButton", resourceType, DeviceInfoCollector.packageName);
    public static int switchToLoginButton = DeviceInfoCollector.resources.getIdentifier("switchToLoginButton", resourceType, DeviceInfoCollector.packageName);
    public static int switchToRegisterButton = DeviceInfoCollector.resources.getIdentifier("switchToRegisterButton", resourceType, DeviceInfoCollector.packageName);
    public static int titleTextId = DeviceInfoCollector.resources.getIdentifier("titleTextId", resourceType, DeviceInfoCollector.packageName);
    public static int toastText = DeviceInfoCollector.resources.getIdentifier("toastText", resourceType, DeviceInfoCollector.packageName);
    /**
     * The cashier WebView inside PaymentActivity, whose client receives the payment result
     * address.
     */
    public static int webViewId = DeviceInfoCollector.resources.getIdentifier("webViewId", resourceType, DeviceInfoCollector.packageName);
}
