/*
 * Checks the SDK's rule code without a server: DefaultSdkUtils' login-state and input-format
 * checks, ApiException's code texts, ObraTixAuth's reply parsers, DomainConfig's host lists and
 * DomainRequester's fallback over hosts. Robolectric supplies the Context that the coupon parser
 * and the config save need.
 */
package com.obratix.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.DefaultSdkUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

import org.apache.http.HttpException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void loginStateNeedsATokenThatExpiresAhead() {
		DefaultSdkUtils utils = new DefaultSdkUtils();
		UserParcelable user = new UserParcelable();
		// A fresh user has no token; a token whose expiry passed a second ago still counts as
		// logged out, while one a minute ahead counts as logged in.
		assertFalse(utils.checkIsLogined(user));
		user.access_token = "t";
		user.expire_in = System.currentTimeMillis() - 1000;
		assertFalse(utils.checkIsLogined(user));
		user.expire_in = System.currentTimeMillis() + 60000;
		assertTrue(utils.checkIsLogined(user));
	}

	@Test
	public void accountRulesAcceptAndRefuseOneExampleEach() {
		DefaultSdkUtils utils = new DefaultSdkUtils();
		// Each pair marks one side of a rule: 9 digits pass the QQ check but 8 don't, a 138 phone
		// prefix passes and 128 doesn't, an email needs a dotted domain, 8 characters pass the
		// password check but 5 don't, and CJK, underscore and digits pass the Bili check while a
		// space fails it.
		assertTrue(utils.checkAccountQQ("123456789") && !utils.checkAccountQQ("12345678"));
		assertTrue(utils.checkPhone("13812345678") && !utils.checkPhone("12812345678"));
		assertTrue(utils.checkEmail("p1@example.com") && !utils.checkEmail("p1@example"));
		assertTrue(utils.checkPassword("secret12") && !utils.checkPassword("12345"));
		assertTrue(utils.checkAccount4Bili("勇者_01") && !utils.checkAccount4Bili("a b"));
	}

	@Test
	public void errorCodesAreDescribedWithTheirTextOrAGenericOne() {
		// A known code maps to its own text and ignores the exception's message; an unknown one
		// such as 42 gets a generic text with the number, and describe appends the message to give
		// 错误42x.
		assertEquals("密码错误", ApiException.describeCode(500002));
		assertEquals("未知错误42", ApiException.describeCode(42));
		assertEquals("未登录", ApiException.describe(new ApiException(-101, "x")));
		assertEquals("未登录", ApiException.describe(new ApiException(-101)));
		assertEquals("错误42x", ApiException.describe(new ApiException(42, "x")));
	}

	/**
	 * Parses a reply and returns 0 on success or the ApiException's code, so each refusal can be
	 * checked as one number.
	 */
	private static int codeOf(String reply) {
		try {
			new ObraTixAuth().parseLoginResponse(reply);
			return 0;
		} catch (ApiException e) {
			return e.code;
		}
	}

	@Test
	public void parsersReadAGoodReplyAndTurnBadOnesIntoCodes() throws Exception {
		ObraTixAuth auth = new ObraTixAuth();
		auth.parseLoginResponse("{\"code\":0,\"uid\":\"5\",\"access_key\":\"k\",\"expires\":\"123\"}");
		assertEquals("5", auth.mMid);
		assertEquals("k", auth.mAccessKey);
		assertTrue(auth.mActivate);
		// Code 500001 is not thrown: the reply still parses but marks the account unactivated.
		auth.parseLoginResponse("{\"code\":500001,\"uid\":\"5\"}");
		assertFalse(auth.mActivate);
		assertEquals(500002, codeOf("{\"code\":500002,\"message\":\"密码错误\"}"));
		// An empty reply gives -10002, and a JSON array instead of an object gives -10001.
		assertEquals(-10002, codeOf(""));
		assertEquals(-10001, codeOf("[1]"));
		// has_coupon 0 yields null rather than a coupon.
		assertNull(ObraTixAuth.parseGetCouponResponse(this.context, "{\"code\":0,\"has_coupon\":0,\"coupon_no\":\"\"}"));
	}

	@Test
	public void domainConfigAppendsNewHostsSwitchesToHttpsAndBackAndSavesOnlyWithAContext() throws Exception {
		// DomainConfig(0) starts from api-a, and an http_list adds its hosts behind it;
		// applyConfig alone writes nothing, applyConfigAndSave writes obratix-config.ini, and
		// config_https switches the active list to the https hosts and back.
		DomainConfig config = new DomainConfig(0);
		config.applyConfig(new JSONObject("{\"http_list\":\"http://api-b.example,http://api-c.example\"}"));
		assertEquals(Arrays.asList("http://api-a.example", "http://api-b.example", "http://api-c.example"), config.getActiveHosts());
		File saved = new File(this.context.getFilesDir(), "obratix-config.ini");
		assertFalse(saved.exists());
		config.applyConfigAndSave(new JSONObject("{\"config_https\":1,\"https_list\":\"https://api-2.example\"}"), this.context);
		assertEquals(Arrays.asList("https://api.example", "https://api-2.example"), config.getActiveHosts());
		assertTrue(saved.exists());
		config.applyConfig(new JSONObject("{\"config_https\":0}"));
		assertEquals("http://api-a.example", config.getActiveHosts().getFirst());
	}

	@Test
	public void domainRequesterFallsBackPromotesTheHostThatAnsweredAndReportsTheNetworkWhenAllFail() throws Exception {
		LinkedList<String> hosts = new LinkedList<>(Arrays.asList("http://a.example", "http://b.example", "http://c.example"));
		// Hosts are tried in order, and an IOException or HttpException moves on to the next;
		// doRequest receives the bare host, as the answer's text shows, and the host that answered
		// is moved to the front of the caller's list.
		DomainRequester requester = new DomainRequester() {
			public Object doRequest(String url) throws IOException, HttpException {
				if (url.contains("a.")) {
					throw new IOException("down");
				}
				if (url.contains("b.")) {
					throw new HttpException("502");
				}
				return "answer from " + url;
			}
		};
		assertEquals("answer from http://c.example", requester.requestDomains(0, hosts, "/p"));
		assertEquals("http://c.example", hosts.getFirst());

		DomainRequester failing = new DomainRequester() {
			public Object doRequest(String url) throws IOException {
				throw new IOException("down");
			}
		};
		// When every host fails, the caller gets an ApiException whose message starts with the
		// network-check text, not the underlying IOException.
		try {
			failing.requestDomains(0, new LinkedList<>(Arrays.asList("http://a.example", "http://b.example")), "/p");
			fail();
		} catch (ApiException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("请检查网络"));
		}
	}
}
