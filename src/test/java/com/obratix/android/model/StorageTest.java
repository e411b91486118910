/*
 * Round-trip checks of the SDK's local storage and encodings: SecurePreferences tied to a device
 * id, UserCache and UserInfoManager persisting across instances, ObjectSerializer, Base64Codec
 * against Android's Base64, and PayRequest through a Parcel. Each check writes through one
 * instance and reads through a new one, so only persisted data counts.
 */
package com.obratix.android.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.helper.PayRequest;
import com.obratix.android.utils.Base64Codec;
import com.obratix.android.utils.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void securePreferencesReadBackOnlyUnderTheSameDeviceIdAndHideKeysWhenAsked() {
		new SecurePreferences(this.context, "test", "device-1", false).putString("k", "secret value");
		assertEquals("secret value", new SecurePreferences(this.context, "test", "device-1", false).getString("k"));
		// The raw SharedPreferences value under k is not the plain text.
		assertNotEquals("secret value", this.context.getSharedPreferences("test", 0).getString("k", null));
		String other;
		// Another device id must not yield the value; either a thrown RuntimeException or a
		// different string is accepted.
		try {
			other = new SecurePreferences(this.context, "test", "device-2", false).getString("k");
		} catch (RuntimeException e) {
			other = null;
		}
		assertNotEquals("secret value", other);

		// With the last flag true, the key is not stored under its plain name.
		new SecurePreferences(this.context, "keys", "device-1", true).putString("k", "v");
		assertFalse(this.context.getSharedPreferences("keys", 0).contains("k"));
		assertEquals("v", new SecurePreferences(this.context, "keys", "device-1", true).getString("k"));
	}

	@Test
	public void theUserAndTheUserByUidOutliveTheirInstances() {
		SdkInfo.deviceId = "device-1";
		UserParcelable user = new UserParcelable();
		user.uid = 7;
		user.username = "player1";
		user.access_token = "token";
		new UserCache(this.context).saveUser(user);
		assertEquals("token", new UserCache(this.context).getUser().access_token);

		ObraTixAuth auth = new ObraTixAuth();
		auth.mMid = "7";
		auth.mAccessKey = "renewed";
		auth.mExpires = "123";
		// cacheByUid stores the clone under the auth's mMid with the auth's token and expiry,
		// turning mExpires "123" into 123L.
		new UserInfoManager(this.context).cacheByUid(user.clone(), auth);
		UserParcelable byUid = (UserParcelable) new UserInfoManager(this.context).getUserInfoCache().uidInfos.get("7");
		assertEquals("renewed", byUid.access_token);
		assertEquals(123L, byUid.expire_in);
	}

	@Test
	public void serializedUsersBase64AndPayRequestsRoundTrip() {
		UserParcelable user = new UserParcelable();
		user.uid = 42;
		user.nickname = "勇者";
		UserParcelable back = (UserParcelable) ObjectSerializer.deserialize(ObjectSerializer.serialize(user));
		assertEquals(user.toString(), back.toString());

		byte[] bytes = new byte[256];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i * 7);
		}
		// Lengths 0 to 3 cover each padding case (none for 0 and 3, two = for 1, one for 2), and
		// 256 holds every byte value because i*7 runs through all residues mod 256; NO_WRAP
		// matches output without line breaks.
		for (int length : new int[] { 0, 1, 2, 3, 256 }) {
			byte[] part = java.util.Arrays.copyOf(bytes, length);
			String encoded = Base64Codec.encodeBase64(part);
			assertEquals(Base64.encodeToString(part, Base64.NO_WRAP), encoded);
			assertArrayEquals(part, Base64Codec.decodeBase64(encoded));
		}

		PayRequest request = new PayRequest();
		request.uid = 3;
		request.out_trade_no = "T-1";
		request.money = 600;
		request.timestemp = 99L;
		request.sign = "s";
		Bundle bundle = new Bundle();
		bundle.putParcelable("request", request);
		Parcel parcel = Parcel.obtain();
		bundle.writeToParcel(parcel, 0);
		// The read position goes back to 0 before reading, and PayRequest's class loader lets the
		// bundle rebuild the Parcelable.
		parcel.setDataPosition(0);
		Bundle read = parcel.readBundle(PayRequest.class.getClassLoader());
		PayRequest copy = read.getParcelable("request");
		assertEquals("T-1", copy.out_trade_no);
		assertEquals(600, copy.money);
		assertEquals(99L, copy.timestemp);
		assertEquals("s", copy.sign);
	}
}
