/*
 * Tests SdkManager's static helpers under Robolectric: the device id's file fallback, RSA
 * encryption and signature checks with a fresh key pair, private file reads and writes, short
 * toasts, and the device-info JSON and network type codes. Each test uses its own Activity and
 * calls the helpers directly without init.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.obratix.android.api.CollectApi;
import com.obratix.android.utils.Base64Codec;
import com.obratix.android.utils.DeviceInfoCollector;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * A new 1024-bit RSA pair each call; tests pass its X.509-encoded public half to SdkManager as
	 * Base64 text.
	 */
	private static KeyPair keyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		return generator.generateKeyPair();
	}

	@Test
	public void deviceIdFallsBackToAUuidPersistedInThePrivateFiles() throws Exception {
		// Clearing the static cache by reflection forces getDeviceId to work out the id again
		// instead of returning a value left by another test.
		Field cached = SdkManager.class.getDeclaredField("deviceId");
		cached.setAccessible(true);
		cached.set(null, null);
		String id = SdkManager.getDeviceId(this.activity);
		File keyFile = new File(this.activity.getFilesDir(), "bilibili/key.dat");
		// The returned id must equal key.dat's UTF-8 contents under the private files directory.
		assertEquals(id, new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.UTF_8));
		// Clearing again and calling again must give the same id, so the second call reads the
		// file rather than making a new UUID.
		cached.set(null, null);
		assertEquals(id, SdkManager.getDeviceId(this.activity));
	}

	@Test
	public void rsaEncryptionDecryptsWithThePrivateKeyAndSignaturesVerifyOnlyTheirText() throws Exception {
		KeyPair keys = keyPair();
		String publicKey = Base64Codec.encodeBase64(keys.getPublic().getEncoded());
		// Decrypting with the private key under PKCS#1 padding checks the mode rsaEncrypt uses and
		// its UTF-8 handling of non-ASCII text.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
		String encrypted = SdkManager.rsaEncrypt("hash密码", publicKey);
		assertEquals("hash密码", new String(cipher.doFinal(Base64Codec.decodeBase64(encrypted)), StandardCharsets.UTF_8));
		// Key text that cannot be parsed yields null rather than an exception.
		assertNull(SdkManager.rsaEncrypt("x", "not a key"));

		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update("order=1".getBytes(StandardCharsets.UTF_8));
		String sign = Base64Codec.encodeBase64(signer.sign());
		assertTrue(SdkManager.verifySignature("order=1", sign, publicKey));
		// The same signature over different text must fail, so the check covers the message as
		// well as the key.
		assertFalse(SdkManager.verifySignature("order=2", sign, publicKey));
	}

	@Test
	public void privateFilesRoundTripAndAMissingOneReadsEmpty() {
		SdkManager.writePrivateFile(this.activity, "note", "内容");
		assertEquals("内容", SdkManager.readPrivateFile(this.activity, "note"));
		// A file that was never written reads as an empty string.
		assertEquals("", SdkManager.readPrivateFile(this.activity, "absent"));
	}

	@Test
	public void shortToastShowsItsTextAndAnEmptyTextShowsNothing() {
		DeviceInfoCollector.init(this.activity);
		SdkManager.showShortToast(this.activity, "");
		// Empty text must show no toast at all.
		assertEquals(0, ShadowToast.shownToastCount());
		SdkManager.showShortToast(this.activity, "你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deviceInfoHoldsTheModelAndReleaseAndTheNetworkTypeIsMapped() throws Exception {
		JSONObject info = new DeviceInfoCollector(this.activity).buildDeviceInfoJson();
		assertEquals(Build.MODEL, info.getString("model"));
		assertEquals(Build.VERSION.RELEASE, info.getString("release"));

		ConnectivityManager connectivity = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Wi-Fi maps to "4" and no active network to "5".
		assertEquals("4", CollectApi.getNetType(this.activity));
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals("5", CollectApi.getNetType(this.activity));
	}
}
