/*
 * Drives the public ObraTix calls end to end under Robolectric, against an SdkServerStandIn that
 * holds one account. Each test inits the SDK on a fresh Activity. It then acts as the user: it
 * builds the Activity each call starts, then types, clicks or presses back on it. Answers collects
 * what the listener hears, and last waits for an answer while turning the main looper. Results
 * come back as a Bundle on success and an ObraTixError otherwise, and the tests check their codes,
 * cached session state and server reports.
 */
package com.obratix.android;

import static com.obratix.android.SdkTestSupport.await;
import static com.obratix.android.SdkTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;

import com.obratix.android.activity.LoadingActivity;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.PaymentActivity;
import com.obratix.android.api.SdkApiClient;
import com.obratix.android.api.TokenRefreshThread;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.OrderCallbackListener;
import com.obratix.android.model.SdkInfo;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserInfoManager;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.DefaultSdkUtils;
import com.obratix.android.utils.IdRes;
import com.obratix.android.widget.ObraTixLoading;
import com.obratix.standin.SdkServerStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ObraTixTest {
	private SdkServerStandIn server;
	private Activity host;
	private ObraTix sdk;

	/** Records what a listener was told. */
	static final class Answers implements CallbackListener, OrderCallbackListener {
		/**
		 * The methods are synchronized because SDK callbacks may arrive on worker threads while
		 * the test thread reads this list.
		 */
		final List<Object> got = new ArrayList<>();

		public synchronized void onSuccess(Bundle bundle) {
			this.got.add(bundle);
		}

		public synchronized void onFailed(ObraTixError error) {
			this.got.add(error);
		}

		public synchronized void onError(ObraTixError error) {
			this.got.add(error);
		}

		public synchronized void onSuccess(String outTradeNo, Bundle bundle) {
			this.got.add(bundle);
		}

		public synchronized void onFailed(String outTradeNo, ObraTixError error) {
			// The order id is added before the error, so after an order failure got.get(0) is the
			// outTradeNo and last() is the error.
			this.got.add(outTradeNo);
			this.got.add(error);
		}

		public synchronized void onError(String outTradeNo, ObraTixError error) {
			this.got.add(error);
		}

		Object last() {
			// Blocks, turning the main looper, until any answer exists and returns the newest one;
			// nothing is ever removed, so a reused Answers returns older entries.
			await(() -> !this.got.isEmpty());
			return this.got.get(this.got.size() - 1);
		}
	}

	@Before
	public void setUp() throws Exception {
		this.server = SdkTestSupport.startServer();
		this.server.addAccount("player1", "secret12", true);
		this.host = Robolectric.buildActivity(Activity.class).setup().get();
		this.sdk = ObraTix.init(this.host, "m1", "app1", "s1", "secret");
		// init does not leave authApi set on return, so tests wait for it before making any SDK
		// call.
		await(() -> SdkManager.authApi != null);
	}

	@After
	public void tearDown() {
		// Clearing enabled on every TokenRefreshThread means a later refreshThread lookup finds
		// only threads enabled during its own test.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof TokenRefreshThread) {
				((TokenRefreshThread) thread).enabled = false;
			}
		}
		this.server.stop();
	}

	/**
	 * Starts a login, fills the login screen with the seeded account and submits; a failure answer
	 * would surface here as a ClassCastException.
	 */
	private Bundle loginOnScreen() {
		Answers answers = new Answers();
		this.sdk.login(answers);
		Login_RegActivity screen = started(Login_RegActivity.class);
		((EditText) screen.findViewById(IdRes.loginUsernameInput)).setText("player1");
		((EditText) screen.findViewById(IdRes.loginPasswordInput)).setText("secret12");
		screen.findViewById(IdRes.loginSubmitButton).performClick();
		return (Bundle) answers.last();
	}

	/**
	 * For calls that open LoadingActivity: building that screen lets the call proceed, and the
	 * last answer is returned as either a Bundle or an ObraTixError.
	 */
	private Object loading(java.util.function.Consumer<CallbackListener> call) {
		Answers answers = new Answers();
		call.accept(answers);
		started(LoadingActivity.class);
		return answers.last();
	}

	/**
	 * Scans all live threads for an enabled TokenRefreshThread; the one-slot array lets the
	 * polling lambda hand back the match.
	 */
	private static TokenRefreshThread refreshThread() {
		TokenRefreshThread[] found = new TokenRefreshThread[1];
		await(() -> {
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread instanceof TokenRefreshThread && ((TokenRefreshThread) thread).enabled) {
					found[0] = (TokenRefreshThread) thread;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void initSetsTheGamesIdsAndModulesAndStartsTheSchedulerOnce() throws Exception {
		assertEquals("m1", SdkInfo.gameId);
		assertEquals("app1", SdkInfo.appKey);
		assertEquals("s1", SdkInfo.channel);
		// distributor is not an init argument, so this checks a value init sets on its own.
		assertEquals("bili", SdkInfo.distributor);
		assertTrue(SdkInfo.deviceId.length() > 0);
		// The screen size must be two numbers joined by an asterisk, e.g. 1080*1920.
		assertTrue(SdkInfo.screenSize, SdkInfo.screenSize.matches("\\d+\\*\\d+"));
		assertTrue(SdkManager.constants instanceof SdkConstant);
		assertTrue(SdkManager.sdkUtils instanceof DefaultSdkUtils);
		assertTrue(SdkManager.authApi instanceof SdkApiClient);

		List<Throwable> uncaught = new ArrayList<>();
		// Collecting uncaught exceptions shows whether a second init on the same Activity throws
		// on any background thread.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		ObraTix.init(this.host, "m1", "app1", "s1", "secret");
		AtomicBoolean drained = new AtomicBoolean();
		// The serial executor runs this marker only after tasks queued before it, so once it runs,
		// any work init queued there has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true));
		await(drained::get);
		assertTrue(uncaught.toString(), uncaught.isEmpty());
		// Exactly one thread whose stack mentions CacheFlushTask shows that a repeated init did
		// not start a second one.
		long flushThreads = Thread.getAllStackTraces().values().stream()
				.filter(stack -> java.util.Arrays.toString(stack).contains("CacheFlushTask")).count();
		assertEquals(1, flushThreads);
	}

	@Test
	public void callsReportSuccessAsABundleAndFailureAsAnError() throws Exception {
		Bundle login = loginOnScreen();
		assertEquals("1", login.getString("result"));
		assertEquals("player1", login.getString("username"));
		// The token handed to the game must be the same one persisted in UserCache.
		assertEquals(new UserCache(this.host).getUser().access_token, login.getString("access_token"));

		Answers register = new Answers();
		this.sdk.register(register);
		// Backing out of the register screen must report a cancel with code 6001.
		started(Login_RegActivity.class).onBackPressed();
		ObraTixError cancelled = (ObraTixError) register.last();
		assertEquals(6001, cancelled.getErrorCode());
		assertEquals("用户取消注册", cancelled.getErrorMessage());

		Answers pay = new Answers();
		this.sdk.pay(10001, "player1", "warrior", "z1", 600, 60, "T-1", "gems", "60 gems", "ext", pay);
		PaymentActivity cashier = started(PaymentActivity.class);
		// Waits until the payment screen's WebView has started loading before a result URL is fed
		// to its client.
		await(() -> shadowOf(cashier.<android.webkit.WebView>findViewById(IdRes.webViewId)).getLastLoadedUrl() != null);
		android.webkit.WebView webView = cashier.findViewById(IdRes.webViewId);
		// Calling shouldOverrideUrlLoading directly plays the page redirecting to the failure
		// result URL; the percent-encoded error_msg must come back decoded.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://bilipaymentresult/failure?error_msg=%E5%A4%B1%E8%B4%A5");
		ObraTixError failed = (ObraTixError) pay.last();
		// pay.got was empty before this call, so index 0 is the order id that onFailed recorded
		// before the error.
		assertEquals("T-1", pay.got.get(0));
		assertEquals(1000, failed.getErrorCode());
		assertEquals("失败", failed.getErrorMessage());
	}

	@Test
	public void isLoginGetUserInfoAndLogoutFollowTheCachedSession() throws Exception {
		// Before any login, getUserInfo fails with 3002 and logout with 3001, and isLogin answers
		// logined as the string "false".
		assertEquals(3002, ((ObraTixError) loading(this.sdk::getUserInfo)).getErrorCode());
		assertEquals(3001, ((ObraTixError) loading(this.sdk::logout)).getErrorCode());
		assertEquals("false", ((Bundle) loading(this.sdk::isLogin)).getString("logined"));

		Bundle login = loginOnScreen();
		assertEquals("true", ((Bundle) loading(this.sdk::isLogin)).getString("logined"));
		Bundle info = (Bundle) loading(this.sdk::getUserInfo);
		assertEquals(login.getString("uid"), info.getString("uid"));
		assertEquals("player1", info.getString("username"));
		assertEquals(login.getString("access_token"), info.getString("access_token"));
		assertEquals(login.getString("expire_times"), info.getString("expire_times"));
		assertTrue(Long.parseLong(info.getString("last_login_time")) > 0);

		// Logout clears only the access token; the username and password stay cached, so isLogin
		// turns false again.
		assertEquals("1", ((Bundle) loading(this.sdk::logout)).getString("result"));
		UserParcelable kept = new UserCache(this.host).getUser();
		assertNull(kept.access_token);
		assertEquals("player1", kept.username);
		assertEquals("secret12", kept.password);
		assertEquals("false", ((Bundle) loading(this.sdk::isLogin)).getString("logined"));
	}

	@Test
	public void createRoleIsReportedOncePerInstall() throws Exception {
		// Only the first createRole is reported, and the role_id sent is the first one.
		this.sdk.createRole("warrior", "r-1");
		await(() -> this.server.reports().stream().anyMatch(r -> "create_role".equals(r.get("actionname"))));
		this.sdk.createRole("mage", "r-2");
		// The marker on CollectApi's executor runs after report tasks queued before it, so the
		// count below would include a second report sent through that executor.
		AtomicBoolean drained = new AtomicBoolean();
		com.obratix.android.api.CollectApi.executor.execute(() -> drained.set(true));
		await(drained::get);
		long sent = this.server.reports().stream().filter(r -> "create_role".equals(r.get("actionname"))).count();
		assertEquals(1, sent);
		assertEquals("r-1", this.server.reports().stream().filter(r -> "create_role".equals(r.get("actionname")))
				.findFirst().get().get("role_id"));
	}

	@Test
	public void offlineTheCallsShowTheNetworkDialogAndItsCancelReports2001() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) this.host.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, each call shows a dialog instead of starting a screen.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Answers answers = new Answers();
		this.sdk.login(answers);
		this.sdk.register(answers);
		this.sdk.pay(1, "p", "r", "z", 1, 1, "T-9", "i", "d", "e", answers);
		// Cancelling every shown dialog must produce three 2001 errors, one per call, and no
		// Activity may have been started.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.cancel();
		}
		await(() -> answers.got.size() == 3);
		for (Object answer : answers.got) {
			assertEquals(2001, ((ObraTixError) answer).getErrorCode());
		}
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void theAccountListenerHearsWhenTheServerRefusesTheRenewedToken() throws Exception {
		AtomicBoolean invalid = new AtomicBoolean();
		this.sdk.setAccountListener(() -> invalid.set(true));
		Bundle login = loginOnScreen();
		String uid = login.getString("uid");
		// The renewal thread is interrupted so it acts before its wait ends, then joined for up to
		// 20 s; a renewal the server accepts leaves the uid cached.
		TokenRefreshThread renewal = refreshThread();
		renewal.interrupt();
		renewal.join(20000);
		assertTrue(new UserInfoManager(this.host).getUserInfoCache().uidInfos.containsKey(uid));

		Answers resume = new Answers();
		this.sdk.login(resume);
		// The start-game button resumes the cached account, and the test then expects a fresh
		// enabled renewal thread.
		started(Login_RegActivity.class).findViewById(IdRes.startGameButton).performClick();
		resume.last();
		// Once tokens are revoked, a refused renewal must fire the account listener, drop the uid
		// from the cache, clear the token but keep the username, and send a login report with res
		// 1 and code -101.
		this.server.revokeTokens();
		refreshThread().interrupt();
		await(invalid::get);
		assertTrue(!new UserInfoManager(this.host).getUserInfoCache().uidInfos.containsKey(uid));
		UserParcelable kept = new UserCache(this.host).getUser();
		assertNull(kept.access_token);
		assertEquals("player1", kept.username);
		await(() -> this.server.reports().stream().anyMatch(r -> "login".equals(r.get("actionname"))
				&& "1".equals(r.get("res")) && "-101".equals(r.get("code"))));
	}

	@Test
	public void loadingShowsAndDismissesItsDialogFromAWorkerThread() throws Exception {
		// show and dismiss are called on plain threads that end before anything changes; only the
		// main looper turned by await builds and dismisses the dialog.
		ObraTixLoading loading = new ObraTixLoading(this.host);
		Thread show = new Thread(() -> loading.show("加载中"));
		show.start();
		show.join();
		await(loading::isShowing);
		Thread dismiss = new Thread(loading::dismiss);
		dismiss.start();
		dismiss.join();
		await(() -> !loading.isShowing());
	}
}
