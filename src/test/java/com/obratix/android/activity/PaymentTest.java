/*
 * Tests the payment flow through SdkManager.pay, called on a worker thread because it returns its
 * JSON string only when the payment screen ends. Each test seeds a session in UserCache, and
 * cashier builds the PaymentActivity and waits for its WebView to load the cashier URL. The test
 * then plays the page by calling its WebViewClient with result, quickpay or error input, or by
 * pressing the screen's dialog buttons. payReport waits for the pay report the server received.
 */
package com.obratix.android.activity;

import static com.obratix.android.SdkTestSupport.await;
import static com.obratix.android.SdkTestSupport.call;
import static com.obratix.android.SdkTestSupport.result;
import static com.obratix.android.SdkTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.obratix.android.ObraTix;
import com.obratix.android.SdkManager;
import com.obratix.android.SdkTestSupport;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.OrderCallbackListener;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.DrawableResIds;
import com.obratix.android.utils.IdRes;
import com.obratix.standin.SdkServerStandIn;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private SdkServerStandIn server;
	private Activity host;
	private SdkManager sdkManager;

	@Before
	public void setUp() throws Exception {
		this.host = SdkTestSupport.host();
		this.server = SdkTestSupport.startServer();
		this.server.addAccount("player1", "secret12", true);
		// A plain SdkManager on SdkTestSupport.host, without the background start that
		// ObraTix.init would add.
		this.sdkManager = new SdkManager(this.host);
	}

	@After
	public void tearDown() {
		this.server.stop();
	}

	private String logIn() {
		UserParcelable user = new UserParcelable();
		// A real token from the server, so the order request is accepted; the uid and an expiry
		// one hour ahead complete the cached session.
		user.access_token = SdkManager.authApi.fetchAuthByUser(this.host, "player1", "secret12").mAccessKey;
		user.uid = 10001;
		user.expire_in = System.currentTimeMillis() + 3600000;
		new UserCache(this.host).saveUser(user);
		return user.access_token;
	}

	private Future<String> pay(String outTradeNo) {
		// Submitted to the worker pool, since pay only returns after the payment screen finishes.
		return call(() -> this.sdkManager.pay(10001, "player1", "warrior", "z1", 600, 60, outTradeNo, "gems", "60 gems", "ext"));
	}

	/** The payment screen once the cashier page it ordered is loading. */
	private WebView cashier(Future<String> payment) {
		// payment is not read, so callers whose answer goes to a listener pass null.
		PaymentActivity screen = started(PaymentActivity.class);
		WebView webView = screen.findViewById(IdRes.webViewId);
		await(() -> shadowOf(webView).getLastLoadedUrl() != null);
		return webView;
	}

	private Map<String, String> payReport(String res) {
		// The one-slot array lets the polling lambda return the first pay report with the wanted
		// res, e.g. "0" for a success.
		Map<String, String>[] found = new Map[1];
		await(() -> (found[0] = this.server.reports().stream()
				.filter(r -> "pay".equals(r.get("actionname")) && res.equals(r.get("res"))).findFirst().orElse(null)) != null);
		return found[0];
	}

	private static void press(int which) {
		// Clicks one button of the most recent dialog, e.g. DialogInterface.BUTTON_POSITIVE.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(which).performClick();
	}

	@Test
	public void theCashierOrderedForTheRequestEndsThePaymentOnItsResultUrl() throws Exception {
		String token = logIn();
		Future<String> payment = pay("T-1");
		WebView webView = cashier(payment);
		String url = shadowOf(webView).getLastLoadedUrl();
		// The cashier URL carries the server's order number and the session token as accessKey.
		assertTrue(url, url.startsWith("http://cashier.example/pay?order_no=BS100000&supportSdk=alipay&accessKey=" + token));
		// Redirecting to the success result URL ends the payment with result 1 and both trade
		// numbers, and sends a pay report with res 0, the fee and the order number.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://bilipaymentresult/success");
		JSONObject answer = new JSONObject(result(payment));
		assertEquals(1, answer.getInt("result"));
		assertEquals("T-1", answer.getString("out_trade_no"));
		assertEquals("BS100000", answer.getString("bs_trade_no"));
		Map<String, String> report = payReport("0");
		assertEquals("600", report.get("total_fee"));
		assertEquals("BS100000", report.get("recharge_order_no"));

		// A second payment on the same session is ended through the failure URL; its error_msg
		// comes back decoded with result -1.
		Future<String> failed = pay("T-2");
		WebView again = cashier(failed);
		shadowOf(again).getWebViewClient().shouldOverrideUrlLoading(again, "http://bilipaymentresult/failure?error_msg=%E4%BD%99%E9%A2%9D%E4%B8%8D%E8%B6%B3");
		JSONObject refusal = new JSONObject(result(failed));
		assertEquals(-1, refusal.getInt("result"));
		assertEquals("余额不足", refusal.getString("error_msg"));
	}

	@Test
	public void anAlipayOrderFromTheCashierIsAnsweredUnpaid() throws Exception {
		logIn();
		Future<String> payment = pay("T-3");
		WebView webView = cashier(payment);
		// The Base64 order text goes in the quickpay URL's host part; the payment then ends unpaid
		// with 1000, and the report carries code 1001.
		String order = Base64.encodeToString("out_trade_no=\"T-3\"".getBytes(), Base64.NO_WRAP);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://quickpay_alipay:" + order + "/");
		JSONObject answer = new JSONObject(result(payment));
		assertEquals(-1, answer.getInt("result"));
		assertEquals(1000, answer.getInt("error_code"));
		assertEquals("支付宝交易失败", answer.getString("error_msg"));
		assertEquals("1001", payReport("1").get("code"));
	}

	@Test
	public void withoutALoginThePaymentAsksToLogInFirst() throws Exception {
		// With no cached session, the screen asks the user to log in, and its OK ends the call
		// with 3001.
		Future<String> payment = pay("T-4");
		started(PaymentActivity.class);
		assertEquals("充值前请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		JSONObject answer = new JSONObject(result(payment));
		assertEquals(3001, answer.getInt("error_code"));
	}

	@Test
	public void closingAndConfirmingGivesUpThePayment() throws Exception {
		logIn();
		Future<String> payment = pay("T-5");
		WebView webView = cashier(payment);
		((View) webView.getRootView().findViewById(IdRes.closeButtonId)).performClick();
		assertEquals("交易尚未完成，确定放弃？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		JSONObject answer = new JSONObject(result(payment));
		assertEquals("用户取消交易", answer.getString("error_msg"));
		assertEquals("6001", payReport("1").get("code"));
	}

	@Test
	public void aRefusedOrderEndsWithTheServersCodeAndASecondPayWaitsForNone() throws Exception {
		UserParcelable user = new UserParcelable();
		// A token the server does not know makes the order request fail.
		user.access_token = "unknown-token";
		user.expire_in = System.currentTimeMillis() + 3600000;
		new UserCache(this.host).saveUser(user);
		Future<String> payment = pay("T-6");
		// The first pay is still open because its screen is only queued, not built, so a second
		// pay returns "have runing" at once.
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals("have runing", result(pay("T-7")));
		// Building the screen lets the refused order end the call with -101; a toast shows the
		// code and the screen finishes.
		PaymentActivity screen = started(PaymentActivity.class);
		JSONObject answer = new JSONObject(result(payment));
		assertEquals(-101, answer.getInt("error_code"));
		assertEquals("未登录", answer.getString("error_msg"));
		await(() -> "下单失败-101".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aPageErrorOffersRetryAndCloseEndsThePayment() throws Exception {
		logIn();
		Future<String> payment = pay("T-8");
		WebView webView = cashier(payment);
		// -2 is WebViewClient's host-lookup error; the dialog's title, message and buttons must
		// come from the SDK's resources.
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", "http://cashier.example/pay");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The small logo id must be non-zero and resolve to a real drawable.
		assertNotEquals(0, DrawableResIds.biliSmallLogo);
		assertNotNull(this.host.getDrawable(DrawableResIds.biliSmallLogo));
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		assertEquals(this.host.getString(this.host.getResources().getIdentifier("obratix_network_error", "string", this.host.getPackageName())),
				shadowOf(dialog).getMessage().toString());
		assertEquals("重试", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Retry leaves the payment open; a second error's Close then ends it with 1000.
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(payment.isDone());

		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", "http://cashier.example/pay");
		assertEquals("关闭", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1000, new JSONObject(result(payment)).getInt("error_code"));
	}

	@Test
	public void backOnTheCashierAsksAndItsOkEndsTheGamesPayCallSoTheNextOneOpens() throws Exception {
		// The full init is used, so the answer reaches the game's listener instead of a returned
		// string.
		ObraTix sdk = ObraTix.init(this.host, "m1", "app1", "s1", "secret");
		// The first launch's activation ping logs the cached session out; log in after it.
		await(() -> "activate".equals(SdkManager.readPrivateFile(this.host, "collectApi_activate")));
		logIn();
		List<String> heard = new CopyOnWriteArrayList<>();
		OrderCallbackListener listener = new OrderCallbackListener() {
			public void onSuccess(String outTradeNo, Bundle bundle) {
				heard.add("success " + outTradeNo);
			}

			public void onFailed(String outTradeNo, ObraTixError error) {
				heard.add("failed " + outTradeNo);
			}

			public void onError(String outTradeNo, ObraTixError error) {
				heard.add("error " + error.getErrorMessage());
			}
		};
		sdk.pay(10001, "player1", "warrior", "z1", 600, 60, "T-10", "gems", "60 gems", "ext", listener);
		((Activity) cashier(null).getContext()).onBackPressed();
		assertEquals("交易尚未完成，确定放弃？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Confirming the back dialog must give exactly one onFailed, carrying the order id.
		press(DialogInterface.BUTTON_POSITIVE);
		await(() -> !heard.isEmpty());
		assertEquals(List.of("failed T-10"), heard);

		// A second pay with the same listener must open a new cashier, which shows the first one's
		// ending released the payment.
		sdk.pay(10001, "player1", "warrior", "z1", 600, 60, "T-11", "gems", "60 gems", "ext", listener);
		((Activity) cashier(null).getContext()).onBackPressed();
		press(DialogInterface.BUTTON_POSITIVE);
		await(() -> heard.size() == 2);
		assertEquals("failed T-11", heard.get(1));
	}
}
