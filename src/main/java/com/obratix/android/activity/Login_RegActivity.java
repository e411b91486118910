/*
 * Runs an SDK sign-in screen that switches among login, register, activation, auto-login and
 * coupon-result panels inside one activity, then hands a JSON outcome to a caller waiting on
 * another thread. onCreate reads the caller's pid and SDK settings from the intent extras, picks
 * the first panel from cached user data, and wires buttons so that each validate method gates its
 * matching do method, which starts a background task. Tasks report back through onAuthResult or
 * onUserLoginResult, which store the user, build the result JSON and either show the coupon panel
 * or finish. finishWithResult puts the JSON into SdkCallHelper.results under the caller's pid and
 * wakes whoever waits on that pid's lock. panelState (0 login, 1 register, 2 activate, 3
 * auto-login, 4 result) and pageMode (0 login, 1 register, 3 login with a cached token) together
 * decide what back and close do.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.CollectApi;
import com.obratix.android.helper.SdkCallHelper;
import com.obratix.android.SdkManager;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.ObjectSerializer;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserInfoManager;
import com.obratix.android.model.SdkInfo;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.AnimResIds;
import com.obratix.android.utils.IdRes;
import com.obratix.android.utils.LayoutResourceIds;
import com.obratix.android.utils.NewlineToSpaceMethod;
import com.obratix.android.widget.APScrollView;
import com.obratix.android.widget.AutoCompletedViewAdapter;
import com.obratix.android.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_RegActivity extends Activity {

	static Thread backgroundThread;
	static Thread secondaryThread;
	String currentUsername;
	String currentPassword;
	String currentEmail;
	/**
	 * Set to 0 by the login intent and by showLoginPanel, to 1 by the register intent, and to 3
	 * when a cached access token exists; onBackPressed branches on it first.
	 */
	int pageMode;
	/**
	 * Key into SdkCallHelper.results and SdkCallHelper.pidLocks, read from the "CallingPid" extra;
	 * the result and the wake-up both go to this pid.
	 */
	private int callingPid;
	/**
	 * Request object handed to the login, activate and auto-login tasks; replaced by the cached
	 * user when onCreate finds a stored access token.
	 */
	UserParcelable userInfo;
	/**
	 * Set by onAuthResult; doActivate copies its access key into the activation request, so
	 * activation needs a prior successful auth.
	 */
	ObraTixAuth authResult;
	UserInfoManager sessionCache;
	Context activityContext;
	ProgressDialog progressDialog;
	private Bundle intentExtras;
	boolean rememberPassword;
	/**
	 * Last success JSON; reused when leaving the coupon panel, when back is pressed on panel 4,
	 * and when the handler receives message 23.
	 */
	JSONObject resultJson;
	/**
	 * Cleared in finishWithResult once the activity is finishing.
	 */
	Handler timeoutHandler;
	/**
	 * Persistent user record: onCreate reads it to prefill the login form, and both success
	 * callbacks write to it.
	 */
	UserCache userStore;
	CollectApi collectApi;
	/**
	 * Which panel is showing: 0 login, 1 register, 2 activate, 3 auto-login, 4 coupon result.
	 */
	int panelState;

	private Button loginSubmitButton;
	private Button switchToRegisterButton;
	private Button registerSubmitButton;
	private Button switchToLoginButton;
	private Button activateButton;
	private Button startGameButton;
	private Button resultConfirmButton;

	private SwitchButton showPasswordSwitch;
	private SwitchButton showRegPasswordSwitch;
	EditText loginUsernameInput;
	EditText loginPasswordInput;
	EditText regUsernameInput;
	AutoCompleteTextView emailInput;
	EditText regPasswordInput;
	EditText activationCodeInput;
	CheckBox rememberPasswordCheck;
	CheckBox agreementCheck;
	ImageButton clearAccountButton;
	ImageButton clearEmailButton;
	ImageButton clearRegPasswordButton;

	View loginPanel;
	View registerPanel;
	View activatePanel;
	View autoLoginPanel;
	private View resultPanel;

	TextView titleText;
	private TextView helpLink;
	ImageButton backButton;
	ImageButton closeButton;
	APScrollView loginScrollView;
	APScrollView registerScrollView;

	AutoCompletedViewAdapter emailAdapter;

	Animation inAnimation;
	Animation outAnimation;

	private TextView infoTitle;
	private TextView infoDetail;
	private TextView infoRange;
	private TextWatcher loginUsernameWatcher;
	private TextWatcher regUsernameWatcher;

	private TextWatcher emailWatcher;

	/**
	 * Suffixes appended, in this order, to whatever is typed in the email field to build its
	 * autocomplete list; 17 entries, so every keystroke yields 17 suggestions.
	 */
	final static String[] emailDomains = {
		"@qq.com", "@163.com", "@sina.com", "@sina.cn", "@126.com",
		"@gmail.com", "@apple.com", "@hotmail.com", "@live.cn",
		"@tom.com", "@vip.163.com", "@139.com", "@baidu.com",
		"@188.com", "@sohu.com", "@21cn.com", "@263.net" };

	/**
	 * Written only by the last step of validateRegister, after every field check has passed.
	 */
	boolean agreedToTerms = false;


	/**
	 * Brings back the login panel from whichever panel panelState names, then resets pageMode and
	 * panelState to 0 so the next back press cancels login.
	 */
	final void showLoginPanel() {
		loginPanel.setVisibility(View.VISIBLE);

		// 注册页->登录页, 激活页->登录页
		inAnimation = AnimationUtils.loadAnimation(this, AnimResIds.animProgressA);
		outAnimation = AnimationUtils.loadAnimation(this, AnimResIds.animProgressE);

		// Register and activate sources share the default animation pair; the auto-login source
		// loads a different pair and gives the in animation to autoLoginPanel and the out
		// animation to loginPanel.
		if (panelState == 1) {
			loginPanel.setAnimation(inAnimation);
			registerPanel.setAnimation(outAnimation);
		} else if (panelState == 2) {
			loginPanel.setAnimation(inAnimation);
			activatePanel.setAnimation(outAnimation);
		} else if (panelState == 3) {
			//自动登录页-》登陆页
			inAnimation = AnimationUtils.loadAnimation(this, AnimResIds.animProgressD);
			outAnimation = AnimationUtils.loadAnimation(this, AnimResIds.animProgressB);

			autoLoginPanel.setAnimation(inAnimation);
			loginPanel.setAnimation(outAnimation);
		}
		// When panelState was 0 or 4 the loaded animations are attached to no view, so starting
		// them has no visible effect and the switch is instant.
		inAnimation.start();
		outAnimation.start();

		titleText.setText("登录");

		registerPanel.setVisibility(View.GONE);
		activatePanel.setVisibility(View.GONE);
		autoLoginPanel.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.GONE);

		// Resetting pageMode here means that after leaving the auto-login panel, back on the login
		// panel takes the pageMode 0 cancel path instead of returning to auto-login.
		pageMode = 0;
		panelState = 0;
	}

	/**
	 * Acts only when panelState is 2: moves from the activation panel to the auto-login panel and
	 * sets panelState to 3, leaving pageMode at 3 so a further back press cancels.
	 */
	final void showLoginFromActivate() {
		if (panelState == 2) {
			autoLoginPanel.setVisibility(View.VISIBLE);
			// 激活页 -> 自动登录页
			inAnimation = AnimationUtils.loadAnimation(this, AnimResIds.animProgressA);
			outAnimation = AnimationUtils.loadAnimation(this, AnimResIds.animProgressE);

			autoLoginPanel.setAnimation(inAnimation);
			activatePanel.setAnimation(outAnimation);

			inAnimation.start();
			outAnimation.start();

			titleText.setText("登录");

			registerPanel.setVisibility(View.GONE);
			activatePanel.setVisibility(View.GONE);
			loginPanel.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.GONE);

			panelState = 3;
		}
	}

	/**
	 * Forces the keyboard for whichever view now holds focus; every caller requests focus on a
	 * field first so that getCurrentFocus returns that field.
	 */
	final void showSoftKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
	}

	final void focusPasswordField() {
		// focus at password field
		loginUsernameInput.clearFocus();
		loginPasswordInput.requestFocus();
		showSoftKeyboard();
	}

	final void focusRegUsernameField() {
		// focus at regUsername field
		regPasswordInput.clearFocus();
		regUsernameInput.requestFocus();
		showSoftKeyboard();
	}

	final void focusRegPasswordField() {
		// focus at regPassword field
		regUsernameInput.clearFocus();
		regPasswordInput.requestFocus();
		showSoftKeyboard();
	}

	/**
	 * Opens the activation panel from the login panel when panelState is 0, otherwise from the
	 * auto-login panel. It swaps the back button for the close button; close also calls
	 * onBackPressed, which returns to login in pageMode 0 or to auto-login in pageMode 3.
	 */
	void showActivatePanel() {
		activatePanel.setVisibility(View.VISIBLE);
		// 登录页/自动登录页 -> 激活页
		inAnimation = AnimationUtils.loadAnimation(this, AnimResIds.animProgressD);
		outAnimation = AnimationUtils.loadAnimation(this, AnimResIds.animProgressB);
		if (panelState == 0) {
			loginPanel.setAnimation(inAnimation);
		} else {
			autoLoginPanel.setAnimation(inAnimation);
		}
		activatePanel.setAnimation(outAnimation);
		inAnimation.start();
		outAnimation.start();

		titleText.setText("激活");

		loginPanel.setVisibility(View.GONE);
		autoLoginPanel.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		closeButton.setVisibility(View.VISIBLE);

		// With panelState at 2, back from here goes to showLoginPanel in pageMode 0 and to
		// showLoginFromActivate in pageMode 3.
		panelState = 2;
	}

	/**
	 * Reached from the login panel; pageMode stays 0, so back or close returns to login through
	 * showLoginPanel rather than cancelling.
	 */
	void showRegisterPanel() {
		registerPanel.setVisibility(View.VISIBLE);
		// 登录页 -> 注册页
		inAnimation = AnimationUtils.loadAnimation(this, AnimResIds.animProgressD);
		outAnimation = AnimationUtils.loadAnimation(this, AnimResIds.animProgressB);
		loginPanel.setAnimation(inAnimation);
		registerPanel.setAnimation(outAnimation);
		inAnimation.start();
		outAnimation.start();

		titleText.setText("注册");

		loginPanel.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		closeButton.setVisibility(View.VISIBLE);

		panelState = 1;
	}

	void loadUserInfo() {
		// Passes the current authResult to UserInfoTask, so that field must be set before this is
		// called.
		new UserInfoTask(this).execute(new ObraTixAuth[] { this.authResult });
	}

	void showAgreement() {
		startActivity(new Intent(this.activityContext, ObraTixAgreementActivity.class));
	}

	/**
	 * Success path that merges a returned user into the stored record; when result is null it only
	 * dismisses the progress dialog and the screen stays open.
	 */
	void onUserLoginResult(UserParcelable result, ObraTixAuth auth) {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
		if (result != null) {
			// The stored record is updated in place rather than replaced, so fields such as
			// username and the remembered password survive; only tokens, expiry, login time and,
			// when auth is present, the display fields change.
			UserParcelable storedUser = this.userStore.getUser();
			storedUser.access_token = result.access_token;
			storedUser.refresh_token = result.access_token;
			storedUser.expire_in = result.expire_in;
			storedUser.last_login_time = System.currentTimeMillis();
			if (auth != null) {
				storedUser.nickname = auth.mUName;
				storedUser.avatar = auth.mAvatar;
				storedUser.s_avatar = auth.mBig_Avatar;
			}
			this.userStore.saveUser(storedUser);
			JSONObject resultObject = new JSONObject();
			String uid = String.valueOf(result.uid);
			String accessToken = result.access_token;
			String expireTimes = String.valueOf(result.expire_in);
			String refreshToken = result.access_token;
			// Falls back to the nickname when the result has no username, so the caller always
			// gets a username key if either field is set.
			String username = !TextUtils.isEmpty(result.username) ? result.username : result.nickname;
			try {
				resultObject.put("result", "1");
				resultObject.put("uid", uid);
				resultObject.put("username", username);
				resultObject.put("nickname", result.nickname);
				resultObject.put("access_token", accessToken);
				resultObject.put("expire_times", expireTimes);
				resultObject.put("refresh_token", refreshToken);
				this.resultJson = resultObject;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Login is reported with the uid returned by the server, using the nickname as the
			// name.
			this.collectApi = new CollectApi(this.activityContext, uid);
			this.collectApi.reportLogin(0, result.nickname, 0);
			// A coupon sends the user to the result panel, whose confirm button or back press
			// later finishes with the resultJson stored above; otherwise the caller is answered
			// now.
			if (auth != null && auth.mCoupon != null) {
				showAccountInfo(auth.mCoupon);
			} else {
				finishWithResult(resultObject);
			}
		}
	}

	/**
	 * Success path after login, register or activate auth; a null auth only dismisses the dialog.
	 * saveUserInfo runs first and parses mMid and mExpires as numbers, so a non-numeric value
	 * throws out of this method before any JSON is built.
	 */
	void onAuthResult(ObraTixAuth auth) {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
		if (auth != null) {
			this.authResult = auth;
			JSONObject resultObject = new JSONObject();
			saveUserInfo(this.authResult);
			String mid = this.authResult.mMid;
			String accessKey = this.authResult.mAccessKey;
			String expires = this.authResult.mExpires;
			String refreshToken = this.authResult.mAccessKey;
			String username;
			// The name the user typed wins over the server's: typed "abc" with mUName "Abc" gives
			// username "abc" and nickname "Abc"; when nothing was typed, both come from mUName.
			if (!TextUtils.isEmpty(this.currentUsername)) {
				username = this.currentUsername;
			} else {
				username = this.authResult.mUName;
			}
			String nickname = this.authResult.mUName;
			try {
				resultObject.put("result", "1");
				resultObject.put("uid", mid);
				resultObject.put("username", username);
				resultObject.put("nickname", nickname);
				resultObject.put("access_token", accessKey);
				resultObject.put("expire_times", expires);
				resultObject.put("refresh_token", refreshToken);
				this.resultJson = resultObject;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Unlike onUserLoginResult, the login report here uses the chosen username rather than
			// the nickname.
			this.collectApi = new CollectApi(this.activityContext, mid);
			this.collectApi.reportLogin(0, username, 0);
			if (auth.mCoupon != null) {
				showAccountInfo(auth.mCoupon);
			} else {
				finishWithResult(resultObject);
			}
		}
	}

	/**
	 * Checks run in a fixed order (empty username, empty password, password format), and only the
	 * first failure is shown, with focus moved to the offending field. Input has newlines removed
	 * and is then trimmed, so "  bob\n " becomes "bob".
	 */
	boolean validateLogin() {
		boolean valid = false;
		this.currentUsername = this.loginUsernameInput.getText().toString().replace("\n", "").trim();
		this.currentPassword = this.loginPasswordInput.getText().toString().replace("\n", "").trim();
		if (this.currentUsername.length() == 0) {
			SdkManager.showShortToast(this.activityContext, "请输入用户名");
			this.loginPasswordInput.clearFocus();
			this.loginUsernameInput.requestFocus();
			showSoftKeyboard();
		} else if (this.currentPassword.length() == 0) {
			SdkManager.showShortToast(this.activityContext, "请输入密码");
			focusPasswordField();
		} else if (!SdkManager.sdkUtils.checkPassword(this.currentPassword)) {
			SdkManager.showShortToast(this.activityContext, "密码格式不正确，请输入正确的密码");
			focusPasswordField();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Re-reads the fields with the same normalisation as validateLogin, so the task gets exactly
	 * the values that were checked; the remember checkbox state is captured here for saveUserInfo.
	 */
	void doLogin() {
		this.currentUsername = this.loginUsernameInput.getText().toString().replace("\n", "").trim();
		this.currentPassword = this.loginPasswordInput.getText().toString().replace("\n", "").trim();
		this.rememberPassword = this.rememberPasswordCheck.isChecked();
		this.userInfo.username = this.currentUsername;
		this.userInfo.password = this.currentPassword;
		new LoginTask(this).execute(new UserParcelable[] { this.userInfo });
	}

	/**
	 * Checks stop at the first failure, in order: username empty, username format, checkAccountQQ,
	 * checkPhone, email empty, email format, password empty, password format, then the agreement
	 * box. A true result from checkAccountQQ or checkPhone rejects the name.
	 */
	boolean validateRegister() {
		boolean valid = false;
		this.currentUsername = this.regUsernameInput.getText().toString().replace("\n", "").trim();
		this.currentEmail = this.emailInput.getText().toString().replace("\n", "").trim();
		this.currentPassword = this.regPasswordInput.getText().toString().replace("\n", "").trim();
		if (this.currentUsername.length() == 0) {
			SdkManager.showShortToast(this.activityContext, "请输入用户名");
			focusRegUsernameField();
		} else if (!SdkManager.sdkUtils.checkAccount4Bili(this.currentUsername)) {
			SdkManager.showShortToast(this.activityContext, "用户名格式不正确，请输入正确的用户名");
			focusRegUsernameField();
		} else if (SdkManager.sdkUtils.checkAccountQQ(this.currentUsername)) {
			SdkManager.showShortToast(this.activityContext, "请不要使用9-11位纯数字用户名");
			focusRegUsernameField();
		} else if (SdkManager.sdkUtils.checkPhone(this.currentUsername)) {
			SdkManager.showShortToast(this.activityContext, "请不要使用电话作为用户名");
			focusRegUsernameField();
		} else if (this.currentEmail.length() == 0) {
			SdkManager.showShortToast(this.activityContext, "请输入Email地址");
			this.emailInput.requestFocus();
			showSoftKeyboard();
		} else if (!SdkManager.sdkUtils.checkEmail(this.currentEmail)) {
			SdkManager.showShortToast(this.activityContext, "Email格式不正确，请输入正确的Email地址");
			this.emailInput.requestFocus();
			showSoftKeyboard();
		} else if (this.currentPassword.length() == 0) {
			SdkManager.showShortToast(this.activityContext, "请输入密码");
			focusRegPasswordField();
		} else if (!SdkManager.sdkUtils.checkPassword(this.currentPassword)) {
			SdkManager.showShortToast(this.activityContext, "密码格式不正确，请输入正确的密码");
			focusRegPasswordField();
		} else {
			// The agreement is checked only once every field passes, and on failure focus goes
			// back to the username field.
			this.agreedToTerms = this.agreementCheck.isChecked();
			if (!this.agreedToTerms) {
				SdkManager.showShortToast(this.activityContext, "您没有同意我们的服务条款");
				focusRegUsernameField();
			} else {
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * Only username and password go into userInfo; the email is kept in currentEmail, and execute
	 * passes nothing, so the task depends on the activity's fields.
	 */
	void doRegister() {
		this.currentUsername = this.regUsernameInput.getText().toString().replace("\n", "").trim();
		this.currentEmail = this.emailInput.getText().toString().replace("\n", "").trim();
		this.currentPassword = this.regPasswordInput.getText().toString().replace("\n", "").trim();
		this.userInfo.username = this.currentUsername;
		this.userInfo.password = this.currentPassword;
		new RegisterTask(this).execute(new Void[0]);
	}

	/**
	 * Rejects only an empty code; the text is not trimmed, so a code of spaces passes on to the
	 * task.
	 */
	boolean validateActivationCode() {
		String code = this.activationCodeInput.getText().toString();
		boolean valid;
		if (code != null && code.length() != 0) {
			valid = true;
		} else {
			SdkManager.showShortToast(this.activityContext, "请输入激活码");
			this.activationCodeInput.requestFocus();
			showSoftKeyboard();
			valid = false;
		}
		return valid;
	}

	/**
	 * authResult must already be set by onAuthResult, because its access key becomes the request's
	 * access_token next to the entered code.
	 */
	void doActivate() {
		this.userInfo.access_token = this.authResult.mAccessKey;
		this.userInfo.activation = this.activationCodeInput.getText().toString();
		new ActivateTask(this).execute(new UserParcelable[] { this.userInfo });
	}

	void autoLogin() {
		// Does nothing unless the user record carries a previous login time, which only a saved
		// session provides.
		if (this.userInfo.last_login_time > 0L) {
			// The task gets the negation of checkIsLogined as its flag alongside the cached user.
			boolean needLogin = !SdkManager.sdkUtils.checkIsLogined(this.userInfo);
			new AutoLoginTask(this, needLogin).execute(new UserParcelable[] { this.userInfo });
		}
	}

	/**
	 * Fills the result panel from a coupon and sets panelState to 4, which makes back finish with
	 * resultJson. Item name and description are joined with no separator, and the validity range
	 * reads "begin ~ end".
	 */
	private void showAccountInfo(ObjectSerializer coupon) {
		this.resultPanel.setVisibility(View.VISIBLE);
		this.infoTitle.setText(coupon.getTitle());
		this.infoDetail.setText(new StringBuilder().append(
				coupon.getItemName()).append(
				coupon.getItemDesc()).toString());
		this.infoRange.setText(new StringBuilder().append(
				coupon.getUsedBeginTime()).append(" ~ ").append(
				coupon.getUsedEndTime()).toString());
		this.titleText.setText("");

		this.loginPanel.setVisibility(View.GONE);
		this.autoLoginPanel.setVisibility(View.GONE);
		this.activatePanel.setVisibility(View.GONE);

		this.backButton.setVisibility(View.GONE);
		// Both header buttons are hidden, so only the confirm button or the system back key leave
		// this panel.
		this.closeButton.setVisibility(View.GONE);

		panelState = 4;
	}

	/**
	 * Answers the waiting caller and closes; the result must be stored before notifyAll so the
	 * woken thread finds it. A null result leaves no entry for the pid, because onCreate removed
	 * any earlier one.
	 */
	protected final void finishWithResult(JSONObject result) {
		if (result != null) {
			SdkCallHelper.results.put(callingPid, result.toString());
		}
		// If pidLocks has no entry for this pid, synchronizing on null throws, the catch prints
		// it, and the activity still finishes.
		Integer lock = (Integer) SdkCallHelper.pidLocks.get(callingPid);
		try {
			synchronized (lock) {
				lock.notifyAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.timeoutHandler = null;
		finish();
	}

	@Override
	public void onBackPressed() {
		// Order matters: the coupon panel answers with the success JSON no matter which mode led
		// to it.
		if (panelState == 4) {
			finishWithResult(resultJson);
		} else if (pageMode == 0) {
			// On the login or auto-login panel, back cancels with result -1 and code 6001; on
			// register or activate within login mode it returns to the login panel instead.
			if (panelState == 0 || panelState == 3) {
				JSONObject localJSONObject = new JSONObject();
				try {
					localJSONObject.put("result", -1);
					localJSONObject.put("error_msg", "用户取消登录");
					localJSONObject.put("error_code", 6001);

				} catch (Exception e) {
					LogUtils.printExceptionStackTrace(e);
				}
				finishWithResult(localJSONObject);
			} else {
				showLoginPanel();
			}
		} else if (pageMode == 3) {
			if (panelState == 3) {
				JSONObject localJSONObject = new JSONObject();
				try {
					localJSONObject.put("result", -1);
					localJSONObject.put("error_msg", "用户取消登录");
					localJSONObject.put("error_code", 6001);

				} catch (Exception e) {
					LogUtils.printExceptionStackTrace(e);
				}
				finishWithResult(localJSONObject);
			} else {
				showLoginFromActivate();
			}
		} else {
			JSONObject localJSONObject = new JSONObject();
			try {
				localJSONObject.put("result", -1);
				localJSONObject.put("error_msg", "用户取消注册");
				localJSONObject.put("error_code", 6001);

			} catch (Exception e) {
				LogUtils.printExceptionStackTrace(e);
			}
			finishWithResult(localJSONObject);
		}
	}

	/**
	 * Builds every panel up front and shows one. The extras must be present and contain "intent",
	 * since equals is called on it; any value other than "login" opens registration. Login-panel
	 * widgets are bound only under the login intent, while register, activation, auto-login and
	 * result widgets are always bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResourceIds.loginMainLayoutId);

		activityContext = this;
		loginPanel = findViewById(IdRes.loginPanel);
		registerPanel = findViewById(IdRes.registerPanel);
		activatePanel = findViewById(IdRes.activatePanel);
		autoLoginPanel = findViewById(IdRes.autoLoginPanel);

		resultPanel = findViewById(IdRes.resultPanel);

		backButton = (ImageButton) findViewById(IdRes.backButtonId);
		closeButton = (ImageButton) findViewById(IdRes.closeButtonId);
		titleText = (TextView) findViewById(IdRes.titleTextId);

		backButton.setVisibility(View.VISIBLE);

		this.intentExtras = getIntent().getExtras();

		this.callingPid = this.intentExtras.getInt("CallingPid");

		LogUtils.d("callingpid:"+callingPid);
		this.userInfo = new UserParcelable();

		this.sessionCache = new UserInfoManager(this.activityContext);
		this.sessionCache.getUserInfoCache();
		String intent = this.intentExtras.getString("intent");
		if (intent.equals("login")) {
			this.pageMode = 0;

			this.panelState = 0;
			// A stored access token selects auto-login mode and makes the cached user the request
			// object, which later feeds the start-game hint and autoLogin.
			UserParcelable cachedUser = new UserCache(this.activityContext).getUser();
			if ((cachedUser.access_token != null)) {
				this.userInfo = cachedUser;
				pageMode = 3;
				this.panelState = 3;
				this.autoLoginPanel.setVisibility(View.VISIBLE);
			} else {
				this.loginPanel.setVisibility(View.VISIBLE);
			}
			titleText.setText("登录");
			this.showPasswordSwitch = (SwitchButton) findViewById(IdRes.showPasswordSwitch);
			this.loginUsernameInput = (EditText) findViewById(IdRes.loginUsernameInput);
			this.loginPasswordInput = (EditText) findViewById(IdRes.loginPasswordInput);
			this.rememberPasswordCheck = (CheckBox) findViewById(IdRes.rememberPasswordCheck);
			this.loginSubmitButton = ((Button) findViewById(IdRes.loginSubmitButton));
			this.switchToRegisterButton = ((Button) findViewById(IdRes.switchToRegisterButton));
			this.clearAccountButton = ((ImageButton) findViewById(IdRes.clearAccountButton));
			this.loginScrollView = ((APScrollView) findViewById(IdRes.loginScrollView));
			// Emptying the username also clears the password, so a remembered password is not left
			// paired with a different account.
			this.loginUsernameWatcher = new TextWatcher() {
				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (TextUtils.isEmpty(s)) {
						Login_RegActivity.this.clearAccountButton
								.setVisibility(View.GONE);
						Login_RegActivity.this.loginPasswordInput.setText("");
					} else {
						Login_RegActivity.this.clearAccountButton
								.setVisibility(View.VISIBLE);
						Login_RegActivity.this.clearAccountButton
								.setEnabled(true);
					}
				}
			};
			this.loginUsernameInput
					.addTextChangedListener(this.loginUsernameWatcher);
			this.loginUsernameInput
					.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							return false;
						}
					});
			this.loginUsernameInput
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						public void onFocusChange(
								View v,
								boolean hasFocus) {
							// The clear button shows only while the field is focused and
							// non-empty.
							if ((hasFocus)
									&& (Login_RegActivity.this.loginUsernameInput
											.getText().length() > 0)) {
								Login_RegActivity.this.clearAccountButton
										.setVisibility(View.VISIBLE);
							} else {
								Login_RegActivity.this.clearAccountButton
										.setVisibility(View.GONE);
							}
						}
					});
			this.loginPasswordInput
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						public void onFocusChange(
								View v,
								boolean hasFocus) {
							if (hasFocus) {
								Login_RegActivity.this.loginScrollView
										.scrollTo(0, 0);
							}
						}
					});
			this.backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Login_RegActivity.this.onBackPressed();
				}
			});
			this.showPasswordSwitch
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean isChecked) {
							// Checked shows the password as plain text; unchecked masks it and
							// moves the cursor to the end, since replacing the transformation
							// would otherwise leave it elsewhere.
							if (isChecked) {
								Login_RegActivity.this.loginPasswordInput
										.setTransformationMethod(HideReturnsTransformationMethod
												.getInstance());
							} else {
								Login_RegActivity.this.loginPasswordInput
										.setTransformationMethod(PasswordTransformationMethod
												.getInstance());
								// 设置光标定位在文本末端
								Login_RegActivity.this.loginPasswordInput
										.setSelection(Login_RegActivity.this.loginPasswordInput
												.getText().length());
							}
						}
					});
			this.clearAccountButton
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Login_RegActivity.this.loginUsernameInput
									.setText("");
							Login_RegActivity.this.loginPasswordInput
									.setText("");
						}
					});
			NewlineToSpaceMethod newlineToSpaceMethod = new NewlineToSpaceMethod();
			this.loginUsernameInput
					.setTransformationMethod(newlineToSpaceMethod);
			this.loginPasswordInput
					.setTransformationMethod(newlineToSpaceMethod);
			this.loginSubmitButton
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (Login_RegActivity.this.validateLogin()) {
								Login_RegActivity.this.doLogin();
							}
						}
					});
			this.switchToRegisterButton
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Login_RegActivity.this.showRegisterPanel();
						}
					});
			// Prefills the login form from the stored user; any failure while reading it is logged
			// and leaves the form empty.
			if (this.userStore == null) {
				this.userStore = new UserCache(this.activityContext);
			}
			try {
				UserParcelable agentAccount = this.userStore.getUser();
				this.currentUsername = agentAccount.username;
				this.rememberPassword = Boolean
						.parseBoolean(agentAccount.remember_passwrod);
				if (!TextUtils.isEmpty(this.currentUsername)) {
					this.loginUsernameInput.setText(this.currentUsername);
				}
				this.loginPasswordInput
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				// An empty remember flag means no choice was ever saved, so the box defaults to
				// checked; otherwise the saved choice is restored and, when true,
				// original_password fills the password field.
				if (TextUtils.isEmpty(agentAccount.remember_passwrod)) {
					this.rememberPasswordCheck.setChecked(true);
				} else {
					this.rememberPasswordCheck
							.setChecked(this.rememberPassword);
					if (this.rememberPassword) {
						this.currentPassword = agentAccount.original_password;
						if (!TextUtils.isEmpty(this.currentPassword)) {
							this.loginPasswordInput
									.setText(this.currentPassword);
						}
					}
				}
			} catch (Exception e) {
				LogUtils.printExceptionStackTrace(e);
			}
		} else {
			this.pageMode = 1;
			this.panelState = 1;
			this.registerPanel.setVisibility(View.VISIBLE);

			titleText.setText("注册");
			this.backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Login_RegActivity.this.onBackPressed();
				}
			});

		}

		// SDK settings are copied into static SdkInfo fields whose names differ from the extra
		// keys ("channel" to distributor, "serverId" to channel, "merchantId" to gameId, "key" to
		// deviceId, "appKey" to appSecret); both sides must keep these pairs.
		SdkInfo.appKey = this.intentExtras.getString("appId");

		SdkInfo.distributor = this.intentExtras.getString("channel");

		SdkInfo.channel = this.intentExtras.getString("serverId");

		SdkInfo.gameId = this.intentExtras.getString("merchantId");

		SdkInfo.deviceId = this.intentExtras.getString("key");
		SdkInfo.appSecret = this.intentExtras.getString("appKey");

		// A fresh UserCache replaces whichever one the login branch created.
		this.userStore = new UserCache(this.activityContext);

		// Drops any result left under this pid by an earlier run, so the waiter can only see what
		// this screen produces.
		SdkCallHelper.results.remove(this.callingPid);

		this.showRegPasswordSwitch = ((SwitchButton) findViewById(IdRes.showRegPasswordSwitch));
		// The switch is checked before its listener is attached below, so setting it here does not
		// by itself change how the field is drawn.
		this.showRegPasswordSwitch.setChecked(true);

		this.regUsernameInput = ((EditText) findViewById(IdRes.regUsernameInput));
		this.emailInput = ((AutoCompleteTextView) findViewById(IdRes.emailInput));
		this.emailAdapter = new AutoCompletedViewAdapter(this);
		this.emailInput.setAdapter(this.emailAdapter);
		// Suggestions appear after the first typed character.
		this.emailInput.setThreshold(1);
		this.emailWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Emptying the field hides the clear button and resets the adapter; any other text
				// rebuilds the list, so typing "ann" offers "ann" plus each of the 17 domains.
				if (s.length() == 0) {
					Login_RegActivity.this.clearEmailButton
							.setVisibility(View.GONE);
					Login_RegActivity.this.emailAdapter.notifyChanged("");
					return;
				}
				Login_RegActivity.this.clearEmailButton
						.setVisibility(View.VISIBLE);

				String prefix = s.toString();
				List<String> viewLists = new ArrayList<String>();

				for (String emailDomain : emailDomains) {
					viewLists.add(prefix + emailDomain);
				}
				Login_RegActivity.this.emailAdapter.setValueList(viewLists);
			}
		};
		this.emailInput.addTextChangedListener(this.emailWatcher);

		this.emailInput.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		this.regPasswordInput = ((EditText) findViewById(IdRes.regPasswordInput));
		this.agreementCheck = ((CheckBox) findViewById(IdRes.agreementCheck));
		this.registerSubmitButton = ((Button) findViewById(IdRes.registerSubmitButton));
		this.clearEmailButton = ((ImageButton) findViewById(IdRes.clearEmailButton));
		this.clearRegPasswordButton = ((ImageButton) findViewById(IdRes.clearRegPasswordButton));
		this.registerScrollView = ((APScrollView) findViewById(IdRes.registerScrollView));
		this.switchToLoginButton = ((Button) findViewById(IdRes.switchToLoginButton));
		this.regUsernameWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			// This watcher toggles clearRegPasswordButton, whose click clears both the username
			// and the password.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					Login_RegActivity.this.clearRegPasswordButton
							.setVisibility(View.GONE);
				} else {
					Login_RegActivity.this.clearRegPasswordButton
							.setVisibility(View.VISIBLE);
					Login_RegActivity.this.clearRegPasswordButton
							.setEnabled(true);
				}
			}
		};
		this.regUsernameInput.addTextChangedListener(this.regUsernameWatcher);
		this.regUsernameInput
				.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
		// Focusing any register field scrolls the register panel back to the top.
		this.regUsernameInput
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v,
							boolean hasFocus) {
						if (hasFocus) {
							Login_RegActivity.this.registerScrollView
									.scrollTo(0, 0);
						}
					}
				});
		this.emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if ((Login_RegActivity.this.emailInput.getText().length() > 0)) {
						Login_RegActivity.this.clearEmailButton
								.setVisibility(View.VISIBLE);
					}
					Login_RegActivity.this.registerScrollView.scrollTo(0, 0);
				} else {
					Login_RegActivity.this.clearEmailButton
							.setVisibility(View.GONE);
				}
			}
		});
		this.regPasswordInput
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v,
							boolean hasFocus) {
						if (hasFocus) {
							Login_RegActivity.this.registerScrollView
									.scrollTo(0, 0);
						}
					}
				});
		this.switchToLoginButton
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Login_RegActivity.this.showLoginPanel();
					}
				});
		this.showRegPasswordSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						if (isChecked) {
							Login_RegActivity.this.regPasswordInput
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						} else {
							Login_RegActivity.this.regPasswordInput
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
							// 设置光标定位在文本末端
							Login_RegActivity.this.regPasswordInput
									.setSelection(Login_RegActivity.this.regPasswordInput
											.getText().length());
						}
					}
				});
		this.clearEmailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Login_RegActivity.this.emailInput.setText("");
			}
		});
		this.clearRegPasswordButton
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Login_RegActivity.this.regUsernameInput.setText("");
						Login_RegActivity.this.regPasswordInput
								.setText("");
					}
				});
		// Newlines display as spaces; the validate and do methods strip them from the actual text
		// anyway.
		NewlineToSpaceMethod newlineToSpaceMethod = new NewlineToSpaceMethod();
		this.regUsernameInput
				.setTransformationMethod(newlineToSpaceMethod);
		this.regPasswordInput.setTransformationMethod(newlineToSpaceMethod);
		this.registerSubmitButton
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (Login_RegActivity.this.validateRegister()) {
							Login_RegActivity.this.doRegister();
						}
					}
				});
		this.closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Login_RegActivity.this.onBackPressed();
			}
		});

		this.activateButton = (Button) findViewById(IdRes.activateButton);
		this.activationCodeInput = (EditText) findViewById(IdRes.activationCodeInput);
		this.activateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Login_RegActivity.this.validateActivationCode()) {
					Login_RegActivity.this.doActivate();
				}
			}
		});
		this.startGameButton = ((Button) findViewById(IdRes.startGameButton));
		TextView loggedInHint = (TextView) findViewById(IdRes.loggedInHint);
		// Only a user with a saved login time gets the start-game hint. Names of 12 or more
		// characters are cut to 10 plus "..", so "abcdefghijkl" shows as "abcdefghij..", while an
		// 11-character name shows in full.
		if (this.userInfo.last_login_time > 0) {
			this.startGameButton.setText("开始游戏");
			String username = this.userInfo.username;
			if (TextUtils.isEmpty(username)) {
				username = this.userInfo.nickname;
			}
			if ((username != null) && (username.length() >= 12)) {
				username = username.substring(0, 10) + "..";
			}
			loggedInHint.setText("已登录享游账号: " + username);
		}
		this.startGameButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Login_RegActivity.this.autoLogin();
			}
		});
		this.helpLink = ((TextView) findViewById(IdRes.helpLink));
		this.helpLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Login_RegActivity.this.showAgreement();
			}
		});
		// Created on the UI thread, so messages are handled there. Code 23 finishes with the
		// stored success JSON; any other code must carry a non-null obj, which is shown as a toast
		// before the progress dialog is dismissed.
		this.timeoutHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 23:

					Login_RegActivity.this.finishWithResult(Login_RegActivity.this.resultJson);

					break;
				default:
					Toast.makeText(Login_RegActivity.this.activityContext,
										msg.obj.toString(), Toast.LENGTH_SHORT).show();
					if (Login_RegActivity.this.progressDialog != null) {
						Login_RegActivity.this.progressDialog.dismiss();
						Login_RegActivity.this.progressDialog = null;
					}
					break;
				}
				return;
			}
		};
		this.resultConfirmButton = ((Button) findViewById(IdRes.resultConfirmButton));
		this.infoTitle = ((TextView) findViewById(IdRes.infoTitle));
		this.infoDetail = ((TextView) findViewById(IdRes.infoDetail));
		this.infoRange = ((TextView) findViewById(IdRes.infoRange));
		this.resultConfirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Login_RegActivity.this.finishWithResult(Login_RegActivity.this.resultJson);
			}
		});
	}

	/**
	 * Dismissing the dialog before destruction keeps it from outliving its window.
	 */
	@Override
	protected void onDestroy() {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * A touch-down further outside the window than the window touch slop is consumed, so the
	 * default handling, which can close a dialog-styled activity on an outside tap, never sees it.
	 * With a slop of 16 and a width of 720, x = 740 exceeds 736 and is swallowed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			int slop = ViewConfiguration.get(this)
					.getScaledWindowTouchSlop();
			View decorView = getWindow().getDecorView();
			// touches outside the window are consumed
			if ((x < 0 - slop) || (y < 0 - slop)
					|| (x > slop + decorView.getWidth())
					|| (y > slop + decorView.getHeight())) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Replaces the stored user with a new record built from the auth result. The uid and expiry
	 * are parsed from strings, so non-numeric values throw, and last_login_time is stamped now,
	 * which enables the auto-login panel and start-game hint on the next launch.
	 */
	public void saveUserInfo(ObraTixAuth auth) {
		LogUtils.d("ac ------ saveUserInfo", "uid=" + auth.mMid + "username=" + this.currentUsername
				+ this.userInfo.username + "isRemPwd="+ this.rememberPassword);



		UserParcelable savedUser = new UserParcelable();


		savedUser.uid = Integer.parseInt(auth.mMid);
		if(userInfo.username!=null){
		savedUser.username = userInfo.username;

		}
		if(authResult.mUName !=null){
		savedUser.nickname = auth.mUName;
		}
		savedUser.access_token = auth.mAccessKey;
		savedUser.refresh_token = auth.mAccessKey;

		savedUser.expire_in = Long.parseLong(auth.mExpires);
		savedUser.avatar = auth.mAvatar;
		savedUser.s_avatar = auth.mBig_Avatar;

		// The password is kept only when remembering was chosen and a password was entered; the
		// flag is stored as "true" or "false", which onCreate reads back with parseBoolean.
		if ((this.rememberPassword) && (this.userInfo.password != null)) {
			savedUser.original_password = this.currentPassword.toString();
			savedUser.password = this.currentPassword.toString();
		}
		savedUser.remember_passwrod = String.valueOf(this.rememberPassword);
		savedUser.last_login_time = System.currentTimeMillis();
		this.userStore.saveUser(savedUser);
		LogUtils.d("saveUserInfo uid=" + savedUser.uid);
	}
}
