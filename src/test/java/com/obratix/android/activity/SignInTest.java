package com.obratix.android.activity;

import static com.obratix.android.SdkTestSupport.await;
import static com.obratix.android.SdkTestSupport.call;
import static com.obratix.android.SdkTestSupport.result;
import static com.obratix.android.SdkTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obratix.android.SdkManager;
import com.obratix.android.SdkTestSupport;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.helper.SdkCallHelper;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserInfoManager;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.IdRes;
import com.obratix.standin.SdkServerStandIn;

import java.time.Duration;
import java.util.concurrent.Future;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private SdkServerStandIn server;
	private Activity host;
	private SdkCallHelper helper;

	@Before
	public void setUp() throws Exception {
		this.host = SdkTestSupport.host();
		this.server = SdkTestSupport.startServer();
		// player1 is created activated (third argument true); the activation test adds an account
		// with false and then sees mActivate false.
		this.server.addAccount("player1", "secret12", true);
		this.helper = new SdkCallHelper(this.host);
	}

	@After
	public void tearDown() {
		this.server.stop();
	}

	/**
	 * True once the server holds a report with this action name and result; in these tests res "0"
	 * marks a success and "1" a refusal, e.g. reg/1 for a taken name and reg/0 after registering.
	 */
	private boolean reported(String action, String res) {
		return this.server.reports().stream().anyMatch(r -> action.equals(r.get("actionname")) && res.equals(r.get("res")));
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/**
	 * Opens a new login screen, types both fields and presses submit; tests start the SDK call
	 * before this so the screen has a call to finish.
	 */
	private Login_RegActivity loginScreen(Future<String> call, String username, String password) {
		Login_RegActivity screen = started(Login_RegActivity.class);
		type(screen, IdRes.loginUsernameInput, username);
		type(screen, IdRes.loginPasswordInput, password);
		click(screen, IdRes.loginSubmitButton);
		return screen;
	}

	/** Logs player1 in through the API and caches the session as a finished login would. */
	private UserParcelable cachedSession(long expireIn) {
		ObraTixAuth auth = SdkManager.authApi.fetchAuthByUser(this.host, "player1", "secret12");
		UserParcelable user = new UserParcelable();
		// mMid comes back as a string; parseInt throws if the uid is not numeric.
		user.uid = Integer.parseInt(auth.mMid);
		user.username = "player1";
		user.access_token = auth.mAccessKey;
		// expireIn is an absolute time in epoch milliseconds, so now+3600000 gives a session valid
		// for an hour and now-1000 one that ran out a second ago.
		user.expire_in = expireIn;
		user.last_login_time = System.currentTimeMillis();
		new UserCache(this.host).saveUser(user);
		return user;
	}

	@Test
	public void registerRefusesBadFormsAndATakenNameThenRegistersAndLogsIn() throws Exception {
		Future<String> register = call(this.helper::register);
		Login_RegActivity screen = started(Login_RegActivity.class);
		// Each row is username, email, password, agreement box and expected toast: an empty name,
		// a nine-digit all-numeric name, an empty email, a three-character password and an
		// unticked agreement.
		String[][] refused = {
				{ "", "a@b.com", "secret12", "true", "请输入用户名" },
				{ "123456789", "a@b.com", "secret12", "true", "请不要使用9-11位纯数字用户名" },
				{ "newbie", "", "secret12", "true", "请输入Email地址" },
				{ "newbie", "a@b.com", "123", "true", "密码格式不正确，请输入正确的密码" },
				{ "newbie", "a@b.com", "secret12", "false", "您没有同意我们的服务条款" } };
		for (String[] form : refused) {
			type(screen, IdRes.regUsernameInput, form[0]);
			type(screen, IdRes.emailInput, form[1]);
			type(screen, IdRes.regPasswordInput, form[2]);
			((CheckBox) screen.findViewById(IdRes.agreementCheck)).setChecked(Boolean.parseBoolean(form[3]));
			click(screen, IdRes.registerSubmitButton);
			assertEquals(form[4], ShadowToast.getTextOfLatestToast());
		}
		// Idling 200 ms lets any posted work run; an empty report list then shows the five
		// refusals were decided on the device without reaching the server.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(this.server.reports().isEmpty());

		type(screen, IdRes.regUsernameInput, "player1");
		type(screen, IdRes.emailInput, "p1@example.com");
		type(screen, IdRes.regPasswordInput, "secret12");
		((CheckBox) screen.findViewById(IdRes.agreementCheck)).setChecked(true);
		click(screen, IdRes.registerSubmitButton);
		// A name already on the server is refused by the server: the reg report carries res 1, a
		// toast follows, and the Future stays open for another try.
		await(() -> reported("reg", "1"));
		await(() -> "注册失败，用户名或Email可能已被使用".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isDone());

		// Only the username changes; the email, password and ticked box from the previous attempt
		// stay in the form, so this submit succeeds and finishes the call.
		type(screen, IdRes.regUsernameInput, "newbie");
		click(screen, IdRes.registerSubmitButton);
		JSONObject answer = new JSONObject(result(register));
		assertEquals("1", answer.getString("result"));
		assertEquals("newbie", answer.getString("username"));
		assertTrue(answer.getString("access_token").length() > 0);
		await(() -> reported("reg", "0"));
		// Registration also logs in: the uid in the answer matches the user now held in UserCache.
		assertEquals(answer.getString("uid"), String.valueOf(new UserCache(this.host).getUser().uid));
	}

	@Test
	public void loginRefusesAWrongPasswordThenLogsInAndTheNextScreenRemembersTheUser() throws Exception {
		Future<String> login = call(this.helper::login);
		// A wrong password gives a login report with res 1 and some toast, without ending the
		// call.
		Login_RegActivity screen = loginScreen(login, "player1", "wrong123");
		await(() -> reported("login", "1"));
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(login.isDone());

		// Retrying on the same screen with the right password finishes the call; with the remember
		// box at its default, the cached user keeps token and password, and UserInfoManager lists
		// the account by username.
		type(screen, IdRes.loginPasswordInput, "secret12");
		click(screen, IdRes.loginSubmitButton);
		JSONObject answer = new JSONObject(result(login));
		assertEquals("1", answer.getString("result"));
		assertEquals("player1", answer.getString("username"));
		UserParcelable saved = new UserCache(screen).getUser();
		assertEquals(answer.getString("access_token"), saved.access_token);
		assertEquals("secret12", saved.password);
		assertTrue(new UserInfoManager(screen).getUserInfoCache().userInfos.containsKey("player1"));
		await(() -> reported("login", "0"));

		// A second login call opens a screen prefilled from the saved user; backing out answers
		// with result -1 and error_code 6001 instead of logging in.
		Future<String> again = call(this.helper::login);
		Login_RegActivity next = started(Login_RegActivity.class);
		assertEquals("player1", text(next, IdRes.loginUsernameInput));
		assertEquals("secret12", text(next, IdRes.loginPasswordInput));
		next.onBackPressed();
		JSONObject cancelled = new JSONObject(result(again));
		assertEquals(-1, cancelled.getInt("result"));
		assertEquals(6001, cancelled.getInt("error_code"));
	}

	@Test
	public void aPasswordThatIsNotRememberedIsNotSaved() throws Exception {
		Future<String> login = call(this.helper::login);
		Login_RegActivity screen = started(Login_RegActivity.class);
		// With the remember box unticked before submit, the cached user has no password once the
		// call has finished.
		type(screen, IdRes.loginUsernameInput, "player1");
		type(screen, IdRes.loginPasswordInput, "secret12");
		((CheckBox) screen.findViewById(IdRes.rememberPasswordCheck)).setChecked(false);
		click(screen, IdRes.loginSubmitButton);
		result(login);
		assertNull(new UserCache(this.host).getUser().password);
	}

	@Test
	public void aCouponHeldForTheAccountShowsAfterLoginAndItsConfirmEndsTheCall() throws Exception {
		// The id is followed by the values shown in infoTitle, infoDetail (the next two joined)
		// and infoRange (the last two joined with " ~ ").
		this.server.giveCoupon("player1", "C-1", "新手礼包", "金币", "x100", "2026-01-01", "2026-12-31");
		Future<String> login = call(this.helper::login);
		Login_RegActivity screen = loginScreen(login, "player1", "secret12");
		await(() -> screen.findViewById(IdRes.resultPanel).getVisibility() == View.VISIBLE);
		assertEquals("新手礼包", text(screen, IdRes.infoTitle));
		assertEquals("金币x100", text(screen, IdRes.infoDetail));
		assertEquals("2026-01-01 ~ 2026-12-31", text(screen, IdRes.infoRange));
		// The login answer is held back until the coupon panel is confirmed.
		assertFalse(login.isDone());
		click(screen, IdRes.resultConfirmButton);
		assertEquals("1", new JSONObject(result(login)).getString("result"));
	}

	@Test
	public void resumeReadsTheUserWhileTheTokenIsValidAndRenewsItOnceItHasRunOut() throws Exception {
		// A session valid for another hour resumes without a password: the auto-login panel names
		// the user and start game returns the cached token unchanged.
		UserParcelable cached = cachedSession(System.currentTimeMillis() + 3600000);
		Future<String> login = call(this.helper::login);
		Login_RegActivity screen = started(Login_RegActivity.class);
		assertEquals(View.VISIBLE, screen.findViewById(IdRes.autoLoginPanel).getVisibility());
		assertEquals("已登录享游账号: player1", text(screen, IdRes.loggedInHint));
		click(screen, IdRes.startGameButton);
		assertEquals(cached.access_token, new JSONObject(result(login)).getString("access_token"));
		// cachedSession sets no nickname, so the resume filled it in; here it comes back as the
		// username.
		assertEquals("player1", new UserCache(this.host).getUser().nickname);

		// Expired a second ago: start game now fetches a new token and stores it with a future
		// expiry, instead of returning the old one.
		cachedSession(System.currentTimeMillis() - 1000);
		String expiredToken = new UserCache(this.host).getUser().access_token;
		Future<String> resume = call(this.helper::login);
		click(started(Login_RegActivity.class), IdRes.startGameButton);
		JSONObject answer = new JSONObject(result(resume));
		assertNotEquals(expiredToken, answer.getString("access_token"));
		UserParcelable saved = new UserCache(this.host).getUser();
		assertEquals(answer.getString("access_token"), saved.access_token);
		assertTrue(saved.expire_in > System.currentTimeMillis());
	}

	@Test
	public void switchesClearButtonsAndEmailSuggestionsWorkOnTheirFields() throws Exception {
		// The Future is not kept; the back press at the end answers the call.
		call(this.helper::login);
		Login_RegActivity screen = started(Login_RegActivity.class);
		EditText password = screen.findViewById(IdRes.loginPasswordInput);
		screen.findViewById(IdRes.showPasswordSwitch).performClick();
		// Each toggle is followed by a one-second idle so posted UI work settles before the
		// transformation is checked; the first click unmasks, the second masks again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		screen.findViewById(IdRes.showPasswordSwitch).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		View passwordSwitch = screen.findViewById(IdRes.showPasswordSwitch);
		// A press, a drag 1000 px to the left within 500 ms and a release also unmask the field,
		// so the switch reacts to a swipe as well as a click.
		long down = SystemClock.uptimeMillis();
		passwordSwitch.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
		passwordSwitch.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_MOVE, -1000, 0, 0));
		passwordSwitch.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, -1000, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);

		EditText regPassword = screen.findViewById(IdRes.regPasswordInput);
		// One click on the registration switch leaves that field masked, the opposite of the login
		// field's first click.
		screen.findViewById(IdRes.showRegPasswordSwitch).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(regPassword.getTransformationMethod() instanceof PasswordTransformationMethod);

		type(screen, IdRes.loginUsernameInput, "player1");
		type(screen, IdRes.loginPasswordInput, "secret12");
		// The account clear button empties both username and password; the registration one
		// likewise empties the registration username as well as its password.
		click(screen, IdRes.clearAccountButton);
		assertEquals("", text(screen, IdRes.loginUsernameInput) + text(screen, IdRes.loginPasswordInput));
		type(screen, IdRes.regUsernameInput, "newbie");
		type(screen, IdRes.regPasswordInput, "secret12");
		click(screen, IdRes.clearRegPasswordButton);
		assertEquals("", text(screen, IdRes.regUsernameInput) + text(screen, IdRes.regPasswordInput));

		AutoCompleteTextView email = screen.findViewById(IdRes.emailInput);
		email.setText("abc");
		assertEquals(Login_RegActivity.emailDomains.length, email.getAdapter().getCount());
		assertEquals("abc@qq.com", email.getAdapter().getItem(0));
		click(screen, IdRes.clearEmailButton);
		assertEquals(0, email.getAdapter().getCount());
		screen.onBackPressed();
	}

	@Test
	public void updateUserInfoRenamesTheUserAndAHeldCouponVerifiesOnce() {
		this.server.giveCoupon("player1", "C-9", "t", "i", "d", "b", "e");
		String token = SdkManager.authApi.fetchAuthByUser(this.host, "player1", "secret12").mAccessKey;
		// updateUserInfo changes the name fetchAuth returns for the same token; a held coupon
		// verifies once and is refused the second time.
		SdkManager.authApi.updateUserInfo(this.host, token, "Hero");
		assertEquals("Hero", SdkManager.authApi.fetchAuth(this.host, token).mUName);
		assertTrue(SdkManager.authApi.verifyCoupon(this.host, token, "C-9"));
		assertFalse(SdkManager.authApi.verifyCoupon(this.host, token, "C-9"));
	}

	@Test
	public void anAccountThatIsNotActivatedLogsInOnlyOnceAGivenCodeActivatesIt() {
		this.server.addAccount("late", "secret12", false);
		this.server.addActivationCode("CODE-1");
		// An unactivated account still gets a token but mActivate is false; loginByCode gives null
		// for an unknown code, the added code activates it, and a later password login sees the
		// activation.
		ObraTixAuth auth = SdkManager.authApi.fetchAuthByUser(this.host, "late", "secret12");
		assertFalse(auth.mActivate);
		assertNull(SdkManager.authApi.loginByCode(this.host, auth.mAccessKey, "CODE-2"));
		assertTrue(SdkManager.authApi.loginByCode(this.host, auth.mAccessKey, "CODE-1").mActivate);
		assertTrue(SdkManager.authApi.fetchAuthByUser(this.host, "late", "secret12").mActivate);
	}
}
