/*
 * Static helpers and one payment entry point for an Android SDK. initDynamicModules sets up the
 * shared constants, sdkUtils and authApi: it installs built-in defaults, copies DExt.jar from
 * assets into private storage, and swaps in classes loaded from it when it can. Other helpers
 * cover device id lookup with a persisted random fallback, RSA encryption and SHA1withRSA
 * verification with Base64 keys, private file reads and writes, quiet stream closing, and
 * custom-layout toasts. pay builds a PayRequest, starts PaymentActivity keyed by the calling pid,
 * and blocks on a per-pid lock in SdkCallHelper until a result is posted there.
 */
package com.obratix.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obratix.android.activity.PaymentActivity;
import com.obratix.android.api.AuthApi;
import com.obratix.android.api.SdkApiClient;
import com.obratix.android.dynamic.IConstant;
import com.obratix.android.dynamic.IUtils;
import com.obratix.android.helper.PayRequest;
import com.obratix.android.helper.SdkCallHelper;
import com.obratix.android.model.SdkInfo;
import com.obratix.android.utils.Base64Codec;
import com.obratix.android.utils.DefaultSdkUtils;
import com.obratix.android.utils.IdRes;
import com.obratix.android.utils.LayoutResourceIds;
import com.obratix.android.utils.LogUtils;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

import javax.crypto.Cipher;

import org.apache.http.util.EncodingUtils;

public class SdkManager {
    /**
     * Shared by all callers; holds a SdkConstant until initDynamicModules replaces it with a
     * loaded class.
     */
    public static IConstant constants;
    /**
     * Starts as DefaultSdkUtils and may be swapped by initDynamicModules.
     */
    public static IUtils sdkUtils;
    /**
     * Starts as SdkApiClient and may be swapped by initDynamicModules.
     */
    public static AuthApi authApi;
    private Activity activity;
    /**
     * Process-wide cache; once a non-empty id is found, getDeviceId returns it without further
     * lookups.
     */
    private static String deviceId;
    /**
     * Guards pay against a second call on the same instance while one payment is waiting for its
     * result.
     */
    private boolean payInProgress;

    public SdkManager(Activity activity) {
        this.payInProgress = false;
        this.activity = activity;
    }

    /**
     * Shows the dialog right away and returns it so the caller can dismiss it later.
     */
    public static ProgressDialog showProgressDialog(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(indeterminate);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Tries sources in order and stops at the first non-empty one: the cached value, the telephony
     * device id, the subscriber id, the first line of key.dat, and finally a new random UUID that
     * is written to key.dat. If telephony lookups throw, for example without permission, the
     * exception is logged and the next source is tried, so a later call reuses the same persisted
     * UUID.
     */
    public static String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        try {
            deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }
        catch (Exception exception) {
            LogUtils.printExceptionStackTrace(exception);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        try {
            deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        }
        catch (Exception exception) {
            LogUtils.printExceptionStackTrace(exception);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        // Fall back to a random id persisted in the app's private files
        File dir = new File(context.getFilesDir().getAbsolutePath() + "/bilibili/");
        // The directory must exist before key.dat can be created below.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File keyFile = new File(dir, "key.dat");
        try {
            BufferedReader reader = new BufferedReader(new FileReader(keyFile));
            deviceId = reader.readLine();
            reader.close();
        }
        catch (Exception exception) {
            LogUtils.printExceptionStackTrace(exception);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        // Only reached when every earlier source was empty, so the UUID is written back to key.dat
        // for reuse on later calls.
        deviceId = UUID.randomUUID().toString();
        if (keyFile.exists()) {
            keyFile.delete();
        }
        try {
            keyFile.createNewFile();
            BufferedWriter writer = new BufferedWriter(new FileWriter(keyFile));
            writer.write(deviceId);
            writer.close();
        }
        catch (Exception exception) {
            LogUtils.printExceptionStackTrace(exception);
        }
        return deviceId;
    }

    /**
     * Returns the file's contents decoded as UTF-8, or "" when the file is missing or cannot be
     * read; the stream is closed in every case.
     */
    public static String readPrivateFile(Context context, String fileName) {
        String result = "";
        FileInputStream fileInputStream = null;
        try {
            // The buffer is sized from available() and filled by a single read call.
            byte[] buffer = new byte[(fileInputStream = context.openFileInput(fileName)).available()];
            fileInputStream.read(buffer);
            return EncodingUtils.getString(buffer, "utf-8");
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return result;
        }
        finally {
            SdkManager.closeStreamQuietly(fileInputStream);
        }
    }

    /**
     * Returns the trimmed first line, or "" for an empty file, a missing file or a read error. The
     * reader is closed first and then the underlying stream, each in its own try.
     */
    public static String readFirstLine(File file) {
        FileInputStream fileInputStream = null;
        BufferedReader reader = null;
        try {
            fileInputStream = new FileInputStream(file.getAbsolutePath());
            reader = new BufferedReader(new InputStreamReader(fileInputStream));
            String line = reader.readLine();
            if (line == null) {
                return "";
            }
            return line.trim();
        }
        catch (FileNotFoundException exception) {
            exception.printStackTrace();
            return "";
        }
        catch (IOException exception) {
            exception.printStackTrace();
            return "";
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                }
                catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    public static String getSystemProperty(String key) {
        String result = "";
        try {
            // SystemProperties is not part of the public SDK, so it is reached by reflection; the
            // call is static, hence the null target.
            String value = (String)Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            // A null value becomes "", so the result is never null.
            result = value == null ? "" : value.trim();
        }
        catch (Exception exception) {
            // property not readable: fall back to an empty string
        }
        return result;
    }

    /**
     * publicKey is a Base64 X.509 (SubjectPublicKeyInfo) key. With PKCS#1 v1.5 padding the
     * plaintext can be at most the key size minus 11 bytes, for example 245 UTF-8 bytes with a
     * 2048-bit key. Returns the Base64 ciphertext, or null on any failure.
     */
    public static String rsaEncrypt(String content, String publicKey) {
        try {
            byte[] keyBytes = Base64Codec.decodeBase64(publicKey);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
            return Base64Codec.encodeBase64(encrypted);
        }
        catch (Exception exception) {
            LogUtils.printExceptionStackTrace(exception);
            return null;
        }
    }

    /**
     * Defaults are set first, so the three shared fields are usable even when loading from
     * DExt.jar fails and the method returns early.
     */
    public static void initDynamicModules(Activity activity) {
        File file;
        constants = new SdkConstant();
        sdkUtils = new DefaultSdkUtils();
        authApi = new SdkApiClient();
        String filesDirPath = activity.getFilesDir().getAbsolutePath();
        String jarPath = filesDirPath + "/jars/" + activity.getPackageName() + "/DExt.jar";
        file = new File(jarPath);
        // Any old copy is deleted and the asset is streamed into jars/<package>/DExt.jar in 1 KB
        // chunks; an IOException, including a missing asset, leaves the defaults in place.
        try (InputStream assetStream = activity.getResources().getAssets().open("DExt.jar")) {
            if (file.exists()) {
                file.delete();
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (file.createNewFile()) {
                byte[] buffer = new byte[1024];
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    while (true) {
                        int read;
                        if ((read = assetStream.read(buffer)) == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                }
            }
        }
        catch (IOException iOException) {
            LogUtils.d("load dynamic fail, jar file not exist or other io exception");
            return;
        }
        // A fresh sdkCache directory serves as the DexClassLoader's optimized output directory.
        String cacheDirPath = activity.getCacheDir().getAbsolutePath() + "/sdkCache";
        file = new File(cacheDirPath);
        if (file.exists()) {
            file.delete();
        }
        file.mkdirs();
        // The app's class loader is the parent, so IConstant, IUtils and AuthApi resolve to the
        // same types the casts below use.
        DexClassLoader loader = new DexClassLoader(jarPath, cacheDirPath, null, activity.getClassLoader());
        try {
            // Classes are swapped one at a time, so a failure after this line leaves constants
            // from the jar while later fields keep their defaults.
            constants = (IConstant)loader.loadClass("com.obratix.android.DConstant").newInstance();
            System.out.println("SDK_VER" + constants.getSDK_Version());
            sdkUtils = (IUtils)loader.loadClass("com.obratix.android.utils.DUtils").newInstance();
            authApi = (AuthApi)loader.loadClass("com.obratix.android.api.DBSGameSdkAuthApi").newInstance();
            return;
        }
        catch (ClassNotFoundException classNotFoundException) {
            return;
        }
        catch (InstantiationException instantiationException) {
            return;
        }
        catch (IllegalAccessException illegalAccessException) {
            return;
        }
    }

    public static void writePrivateFile(Context context, String fileName, String content) {
        FileOutputStream fileOutputStream = null;
        try {
            // A private, overwriting write. The bytes use the platform default charset, which
            // readPrivateFile decodes as UTF-8.
            fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fileOutputStream.write(content.getBytes());
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        finally {
            SdkManager.closeStreamQuietly(fileOutputStream);
        }
    }

    /**
     * Closes any Closeable and only logs an IOException; null is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
                return;
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
                return;
            }
        }
    }

    /**
     * Checks InputStream, OutputStream, Writer and Reader in that order and closes the first
     * match; null and other types are left untouched.
     */
    public static void closeStreamQuietly(Object object) {
        if (object != null) {
            try {
                if (object instanceof InputStream) {
                    ((InputStream)object).close();
                    return;
                }
                if (object instanceof OutputStream) {
                    ((OutputStream)object).close();
                    return;
                }
                if (object instanceof Writer) {
                    ((Writer)object).close();
                    return;
                }
                if (object instanceof Reader) {
                    ((Reader)object).close();
                }
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
            }
        }
    }

    /**
     * Checks a Base64 SHA1withRSA signature over the UTF-8 bytes of content with a Base64 X.509
     * public key. A malformed key or signature, or any other exception, yields false instead of an
     * error.
     */
    public static boolean verifySignature(String content, String sign, String publicKey) {
        boolean verified;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] keyBytes = Base64Codec.decodeBase64(publicKey);
            PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initVerify(key);
            signature.update(content.getBytes("utf-8"));
            LogUtils.i("Result", "content :   " + content);
            LogUtils.i("Result", "sign:   " + sign);
            verified = signature.verify(Base64Codec.decodeBase64(sign));
            LogUtils.i("Result", "bverify = " + verified);
        }
        catch (Exception exception) {
            LogUtils.printExceptionStackTrace(exception);
            verified = false;
        }
        return verified;
    }

    /**
     * context must be an Activity, since its layout inflater is used for the custom view; a null
     * or empty message shows nothing.
     */
    public static void showShortToast(Context context, String message) {
        if (message == null || message.equals("")) {
            return;
        }
        View view = ((Activity)context).getLayoutInflater().inflate(LayoutResourceIds.toastLayoutId, null);
        ((TextView)view.findViewById(IdRes.toastText)).setText(message);
        // The text is shown through the inflated view set below.
        Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        // The duration set below overrides the length passed to makeText.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(500);
        toast.setView(view);
        toast.show();
    }

    /**
     * Same as showShortToast but keeps the long duration.
     */
    public static void showLongToast(Context context, String message) {
        if (message == null || message.equals("")) {
            return;
        }
        View view = ((Activity)context).getLayoutInflater().inflate(LayoutResourceIds.toastLayoutId, null);
        ((TextView)view.findViewById(IdRes.toastText)).setText(message);
        Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    /**
     * Returns the result posted for the calling pid by the payment flow, "have runing" if this
     * instance already has a payment waiting, "" if no result was posted, or
     * "localInterruptedException" if the wait is interrupted. The calling thread blocks until the
     * payment activity signals completion.
     */
    public String pay(int uid, String username, String role, String zoneId, int money, int gameMoney, String outTradeNo, String itemName, String itemDesc, String extensionInfo) {
        PayRequest payRequest = new PayRequest();
        payRequest.uid = uid;
        payRequest.username = username;
        payRequest.role = role;
        // Channel, game and merchant ids and the version come from the static SdkInfo, which must
        // already be filled in.
        payRequest.channel_id = SdkInfo.distributor;
        payRequest.game_id = SdkInfo.appKey;
        payRequest.game_money = gameMoney;
        payRequest.merchant_id = SdkInfo.gameId;
        payRequest.money = money;
        payRequest.timestemp = System.currentTimeMillis();
        payRequest.out_trade_no = outTradeNo;
        payRequest.item_name = itemName;
        payRequest.item_desc = itemDesc;
        payRequest.version = SdkInfo.versionName;
        payRequest.zone_id = zoneId;
        payRequest.extension_info = extensionInfo;
        // The check and set happen under the instance lock, so of two concurrent calls exactly one
        // proceeds.
        synchronized (this) {
            if (this.payInProgress) {
                return "have runing";
            }
            this.payInProgress = true;
        }
        // Outside a binder transaction this is the app's own pid. The Integer stored as the value
        // is later used as the monitor, so the waiter and the notifier share one object.
        Integer callingPid = Binder.getCallingPid();
        if (!SdkCallHelper.pidLocks.containsKey(callingPid)) {
            SdkCallHelper.pidLocks.put(callingPid, callingPid);
        }
        Bundle bundle = new Bundle();
        try {
            bundle.putInt("CallingPid", callingPid.intValue());
            bundle.putString("appId", SdkInfo.appKey);
            bundle.putString("merchantId", SdkInfo.gameId);
            bundle.putString("serverId", SdkInfo.channel);
            bundle.putString("key", SdkInfo.deviceId);
            bundle.putString("channel", SdkInfo.distributor);
            bundle.putString("appKey", SdkInfo.appSecret);
            bundle.putParcelable("request", payRequest);
        }
        catch (Exception exception) {
            LogUtils.printExceptionStackTrace(exception);
        }
        // The pid travels in the bundle, which lets the payment side find the matching lock and
        // result.
        SdkCallHelper.startActivityForPid(this.activity, PaymentActivity.class, callingPid, bundle);
        Object result;
        try {
            // Block until the payment activity for this pid notifies the lock
            synchronized (SdkCallHelper.pidLocks.get(callingPid)) {
                SdkCallHelper.pidLocks.get(callingPid).wait();
                // Removing the lock after waking lets a later payment from the same pid register a
                // new one.
                SdkCallHelper.pidLocks.remove(callingPid);
            }
            result = SdkCallHelper.results.get(callingPid);
            if (result == null) {
                this.payInProgress = false;
                return "";
            }
        }
        catch (InterruptedException interruptedException) {
            LogUtils.printExceptionStackTrace(interruptedException);
            this.payInProgress = false;
            return "localInterruptedException";
        }
        this.payInProgress = false;
        return result.toString();
    }
}
