/*
 * Drives one whole session through the SDK's public calls in the order a game makes them: init,
 * register, login, isLogin, getUserInfo, createRole, pay and logout. Each call gets its own
 * Printer, and the test waits for that Printer's answered flag before the next call starts, so no
 * two calls overlap. When a call opens an SDK screen, SdkTestSupport.started fetches that activity
 * and the test taps on it for the player.
 */
package com.obratix.android.example;

import static com.obratix.android.SdkTestSupport.await;
import static com.obratix.android.SdkTestSupport.started;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obratix.android.ObraTix;
import com.obratix.android.SdkManager;
import com.obratix.android.activity.LoadingActivity;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.PaymentActivity;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.OrderCallbackListener;
import com.obratix.android.utils.IdRes;
import com.obratix.standin.SdkServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: the game's part of a session with the SDK, under Robolectric (the host here) and
 * against the stand-in server. The lines marked "player:" play what a person would type and tap
 * on the SDK's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	/** Prints what each call answers. */
	static final class Printer implements CallbackListener, OrderCallbackListener {
		/**
		 * The label printed before each answer, so the output reads as "register -> ..." or "pay
		 * -> ...".
		 */
		private final String call;
		/**
		 * Written by print and read by the await condition; volatile makes each write visible to a
		 * read on another thread.
		 */
		volatile boolean answered;

		Printer(String call) {
			this.call = call;
		}

		private void print(Object answer) {
			System.out.println(this.call + " -> " + answer);
			// The flag is set only after the line is printed, so the answer is already out when
			// the test moves on.
			this.answered = true;
		}

		public void onSuccess(Bundle bundle) { print(bundle); }
		public void onFailed(ObraTixError error) { print(error); }
		public void onError(ObraTixError error) { print(error); }
		public void onSuccess(String outTradeNo, Bundle bundle) { print(outTradeNo + " " + bundle); }
		public void onFailed(String outTradeNo, ObraTixError error) { print(outTradeNo + " " + error); }
		public void onError(String outTradeNo, ObraTixError error) { print(outTradeNo + " " + error); }
	}

	private static void answered(Printer printer) {
		// Returns once any of the six callbacks has fired, whether success, failure or error.
		await(() -> printer.answered);
	}

	@Test
	public void session() throws Exception {
		// Started before init so that every request the SDK sends from here on has a server to
		// answer it.
		new SdkServerStandIn().start();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		ObraTix sdk = ObraTix.init(game, "merchant-1", "app-1", "server-1", "app-secret");
		// The register and login tasks read SdkManager.authApi, so the first call waits until it
		// is no longer null.
		await(() -> SdkManager.authApi != null);

		Printer register = new Printer("register");
		sdk.register(register);
		// register opens Login_RegActivity, and the form is filled on that running instance.
		Login_RegActivity form = started(Login_RegActivity.class);
		((EditText) form.findViewById(IdRes.regUsernameInput)).setText("hero01"); // player: fills in the form
		((EditText) form.findViewById(IdRes.emailInput)).setText("hero01@example.com");
		((EditText) form.findViewById(IdRes.regPasswordInput)).setText("secret12");
		((CheckBox) form.findViewById(IdRes.agreementCheck)).setChecked(true);
		form.findViewById(IdRes.registerSubmitButton).performClick();
		answered(register);

		Printer login = new Printer("login");
		sdk.login(login);
		// login opens Login_RegActivity again; its answer comes only after the player's tap.
		started(Login_RegActivity.class).findViewById(IdRes.startGameButton).performClick(); // player: "start game"
		answered(login);

		Printer isLogin = new Printer("isLogin");
		sdk.isLogin(isLogin);
		// isLogin and getUserInfo pass through LoadingActivity with no player input, so the test
		// only waits for it to start.
		started(LoadingActivity.class);
		answered(isLogin);

		Printer userInfo = new Printer("getUserInfo");
		sdk.getUserInfo(userInfo);
		started(LoadingActivity.class);
		answered(userInfo);

		// createRole takes no listener, so nothing is awaited and the print is only a marker.
		sdk.createRole("warrior", "role-1");
		System.out.println("createRole -> reported");

		Printer pay = new Printer("pay");
		// Arguments in pay's order: uid 10001, username, role, zone, money 600, gameMoney 60,
		// outTradeNo "game-order-1", item name, description and empty extension info; Printer gets
		// "game-order-1" back as the first argument of its answer.
		sdk.pay(10001, "hero01", "warrior", "zone-1", 600, 60, "game-order-1", "60 gems", "a pouch of gems", "", pay);
		WebView cashier = started(PaymentActivity.class).findViewById(IdRes.webViewId);
		// Waits until the cashier WebView has begun loading a page, so that PaymentActivity has
		// finished setting up the view and its client.
		await(() -> shadowOf(cashier).getLastLoadedUrl() != null);
		// Passing a result address to the client's shouldOverrideUrlLoading plays the cashier page
		// reaching its success page after payment.
		shadowOf(cashier).getWebViewClient().shouldOverrideUrlLoading(cashier, "http://bilipaymentresult/success"); // player: pays
		answered(pay);

		Printer logout = new Printer("logout");
		sdk.logout(logout);
		started(LoadingActivity.class);
		answered(logout);
	}
}
