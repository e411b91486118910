/*
 * Runs one in-app payment for a calling process identified by a pid from the launching intent.
 * onCreate copies intent extras into SdkInfo and the order fields, then either blocks on a login
 * prompt or configures the WebView and starts a background task that builds the order and loads
 * the returned payment page. The page reports its outcome through special result URLs, a Base64
 * payload URL or a JavaScript bridge; the last two start an Alipay PayTask on a worker thread
 * whose result comes back through the handler on the main thread. Every outcome writes a result
 * string into SdkCallHelper.results under callingPid, reports through CollectApi, and only then
 * calls finishPayment, which wakes whoever waits on that pid's lock and tears the page down.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obratix.android.SdkManager;
import com.obratix.android.api.ApiException;
import com.obratix.android.api.CollectApi;
import com.obratix.android.helper.PayRequest;
import com.obratix.android.helper.SdkCallHelper;
import com.obratix.android.model.SdkInfo;
import com.obratix.android.model.UserCache;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.DrawableResIds;
import com.obratix.android.utils.IdRes;
import com.obratix.android.utils.LayoutResourceIds;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.StringResourceIds;
import com.sdk.pay.result.PayResult;

public class PaymentActivity extends Activity {

	public static final int RQF_CODE = 128;
	/**
	 * RQF_LOGIN and RQF_PAY fall into the same branch of handler, so either what-code parses and
	 * settles the payment the same way.
	 */
	public static final int RQF_LOGIN = 2;
	public static final int RQF_PAY = 1;

	/**
	 * Key into both SdkCallHelper.results and SdkCallHelper.pidLocks; read from the "CallingPid"
	 * extra, and Bundle.getInt gives 0 when that extra is absent.
	 */
	int callingPid;
	Context context;

	private Bundle extras;

	WebView webView;

	ProgressDialog progressDialog;

	LinearLayout loadingLayout;

	private LinearLayout contentLayout;

	LinearLayout errorLayout;

	private ImageButton closeButton;

	private TextView titleText;

	private Button reloadButton;

	/**
	 * The order fields below keep their initial values when reading the request in onCreate fails;
	 * they are passed unchanged to every reportPay call.
	 */
	PayRequest payRequest;
	String outTradeNo;
	/**
	 * Server-side trade number, assigned only in onPostExecute after the order is built, so an
	 * outcome reached before that reports null here.
	 */
	String bsTradeNo;
	private CollectApi payReporter;
	String money = "0";
	String username = "";
	String role = "";
	String gameMoney = "0";
	String itemName = "";
	/**
	 * Set by onReceivedError and cleared by the retry button of its dialog; while set,
	 * onLoadResource leaves the error layout showing instead of bringing the page back.
	 */
	boolean hasLoadError = false;

	/**
	 * Created while the activity is constructed on the main thread, so messages posted from the
	 * PayTask thread in onAlipay are handled on the main thread where views and dialogs may be
	 * touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// msg.obj is never null here because onAlipay substitutes the text "null" for a null
			// or empty SDK result.
			PayResult payResult = new PayResult((String) msg.obj);

			switch (msg.what)
			{
			case RQF_LOGIN: 
			case RQF_PAY:
				payResult.parseResult();

				LogUtils.d("resultStatus" + payResult.resultStatus + " isSignOk" + payResult.isSignOk + " isSuccess" + payResult.isSuccess);

				// All three checks must pass; for example a resultStatus of "9000" with isSignOk
				// false still ends in onFailure with code 1001.
				if ((payResult.resultStatus.equals("9000")) && (payResult.isSignOk) && (payResult.isSuccess)) {
					onSuccess();
				} else {
					onFailure("支付宝交易失败", 1001);
				}

				break;
			}
		}
	};

	/**
	 * Must run after the result has been put into SdkCallHelper.results, as every caller does, so
	 * the woken waiter finds it. Any exception while notifying, including a missing lock for this
	 * pid, is only logged and teardown continues.
	 */
	protected final void finishPayment()
	{
    Integer lock = (Integer)SdkCallHelper.pidLocks.get(this.callingPid);

    try
    {
      synchronized (lock) {
        lock.notifyAll();
      }
    } catch (Exception e) {
      LogUtils.printExceptionStackTrace(e);
    }

    // The WebView is detached from its parent before destroy, and finish closes the activity.
    this.contentLayout.removeView(this.webView);
    this.webView.removeAllViews();
    this.webView.destroy();
    finish();
  }

	/**
	 * Dismissing the order progress dialog here keeps it from outliving the activity's window.
	 */
	protected void onDestroy()
  {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }

    super.onDestroy();
  }

	/**
	 * PayTask.pay blocks until the SDK returns, so it runs on a new thread and hands its result to
	 * handler. Always returns true, which shouldOverrideUrlLoading passes on as "URL handled".
	 */
	public boolean onAlipay(final String orderInfo)
	{
		Thread payThread = new Thread() {
			public void run() {
				PayTask alipay = new PayTask((Activity) context);

				String result = alipay.pay(orderInfo);

				if ((result == null) || ("".equals(result)))
					result = "null";

				LogUtils.d("result = " + result);

				Message msg = new Message();
				msg.what = RQF_PAY;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		payThread.start();
		return true;
	}

	/**
	 * The stored result always carries error_code 1000 and the given message; the errorCode
	 * argument only goes to reportPay, so a user cancel stores 1000 but reports 6001. Status 1 in
	 * reportPay marks failure, 0 marks success.
	 */
	public boolean onFailure(String errorMessage, int errorCode) {
		SdkCallHelper.results.put(callingPid, "{result:-1,error_code:1000,error_msg:" + errorMessage + "}");
		payReporter.reportPay(1, money, username, role, gameMoney, bsTradeNo, outTradeNo, itemName, errorCode);
		finishPayment();

		return true;
	}

	/**
	 * Stores the merchant and server trade numbers as the success result, reports status 0 with
	 * code 9000, then closes.
	 */
	public boolean onSuccess() {
		SdkCallHelper.results.put(callingPid, "{result:1,out_trade_no:" + outTradeNo + ",bs_trade_no:" + bsTradeNo + "}");
		payReporter.reportPay(0, money, username, role, gameMoney, bsTradeNo, outTradeNo, itemName, 9000);
		finishPayment();
		return true;
	}

	/**
	 * Confirming abandons the payment as failure code 6001; the cancel button only dismisses the
	 * dialog and the payment stays open.
	 */
	public void showQuitConfirmDialog()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);

		dialog.setIcon(DrawableResIds.dialogIconId);
		dialog.setTitle("提示");
		dialog.setMessage("交易尚未完成，确定放弃？");
		dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				PaymentActivity.this.onFailure("用户取消交易", 6001);
			}
		});
		dialog.setNegativeButton(android.R.string.cancel, null);

		dialog.show();
	}

	/**
	 * Back never closes the activity directly; it always goes through the quit confirmation.
	 */
	@Override
	public void onBackPressed() {
		showQuitConfirmDialog();
	}


	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(LayoutResourceIds.paymentLayoutId);

		this.context = this;

		// Extras are read without a null check, so the launching intent must carry them.
		this.extras = getIntent().getExtras();

		this.callingPid = this.extras.getInt("CallingPid");

		LogUtils.d("callingpid:" + this.callingPid);

		// Any exception while reading the request or building the reporter is only logged, and
		// onCreate carries on with whatever fields were already set.
		try
		{
			SdkInfo.appKey = this.extras.getString("appId");
			SdkInfo.distributor = this.extras.getString("channel");
			SdkInfo.channel = this.extras.getString("serverId");
			SdkInfo.gameId = this.extras.getString("merchantId");
			SdkInfo.deviceId = this.extras.getString("key");

			SdkInfo.appSecret = this.extras.getString("appKey");

			// Clears any result left for this pid from an earlier call, so a waiter cannot pick up
			// a stale outcome.
			SdkCallHelper.results.remove(this.callingPid);

			this.payRequest = ((PayRequest)this.extras.getParcelable("request"));

			this.outTradeNo = this.payRequest.out_trade_no;

			this.money = String.valueOf(this.payRequest.money);
			this.username = this.payRequest.username;
			this.role = this.payRequest.role;
			this.gameMoney = String.valueOf(this.payRequest.game_money);
			this.itemName = this.payRequest.item_name;

			// The reporter is built from the same extras and request values that identify this
			// order; onSuccess and onFailure both use it.
			this.payReporter = new CollectApi(this.context, this.extras.getString("serverId"), this.extras.getString("merchantId"), this.extras.getString("appId"), String.valueOf(this.payRequest.uid), SdkInfo.apiVersion, this.payRequest.version, this.extras.getString("channel"), SdkInfo.platform);
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}

		SdkCallHelper.results.remove(this.callingPid);

		this.webView = ((WebView)findViewById(IdRes.webViewId));

		this.closeButton = ((ImageButton)findViewById(IdRes.closeButtonId));
		this.closeButton.setVisibility(View.VISIBLE);
		this.closeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				PaymentActivity.this.showQuitConfirmDialog();
			}
		});
		this.titleText = ((TextView)findViewById(IdRes.titleTextId));
		this.titleText.setText("充值");

		this.loadingLayout = ((LinearLayout)findViewById(IdRes.loadingLayoutId));
		this.contentLayout = ((LinearLayout)findViewById(IdRes.contentLayoutId));
		this.errorLayout = ((LinearLayout)findViewById(IdRes.errorLayoutId));

		this.reloadButton = ((Button)findViewById(IdRes.reloadButtonId));

		// Retrying restores the page and loading overlay, hides the error layout and reloads the
		// current URL.
		this.reloadButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				PaymentActivity.this.webView.setVisibility(View.VISIBLE);
				PaymentActivity.this.loadingLayout.setVisibility(View.VISIBLE);
				PaymentActivity.this.errorLayout.setVisibility(View.GONE);

				PaymentActivity.this.webView.reload();
			}
		});

		// Returning true from the JS dialog hooks means the page stays paused until result.confirm
		// or result.cancel is called; the dialogs are non-cancelable so one of the buttons always
		// settles it.
		this.webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context)
						.setTitle("温馨提示")
						.setMessage(message)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								});
				builder.setCancelable(false);
				builder.create();
				builder.show();
				return true;
			}


			public boolean onJsConfirm(WebView view,
					String url,
					String message,
					final JsResult result)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				 
				builder.setTitle("温馨提示");
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				builder.setNeutralButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.cancel();
							}
						});
				builder.setCancelable(false);
				builder.create();
				builder.show();
				return true;
			}

			public void onProgressChanged(WebView view, int newProgress)
			{
				PaymentActivity.this.setProgress(newProgress * 1000);
				try
				{
					// The loading overlay is hidden only when progress reaches 100 and shown again
					// for any lower value.
					if (newProgress == 100)
						PaymentActivity.this.loadingLayout.setVisibility(View.GONE);
					else
						PaymentActivity.this.loadingLayout.setVisibility(View.VISIBLE);
				}
				catch (Exception e)
				{
					LogUtils.printExceptionStackTrace(e);
				}
			}
		});
		// Without a login no order is built and no page loaded; the non-cancelable dialog's only
		// button stores error code 3001 and closes.
		if (!SdkManager.sdkUtils.checkIsLogined(this.context))
		{
			AlertDialog.Builder localBuilder1 = new AlertDialog.Builder(this.context);
			localBuilder1.setIcon(DrawableResIds.dialogIconId);
			localBuilder1.setTitle("提示");
			localBuilder1.setMessage("充值前请先登录");
			localBuilder1.setCancelable(false);
			localBuilder1.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					SdkCallHelper.results.put(PaymentActivity.this.callingPid, "{result:-1,error_code:3001,error_msg:用户未登录或登录已超时}");
					PaymentActivity.this.finishPayment();
				}
			});
			localBuilder1.show();
		}
		else
		{
			WebSettings localWebSettings = this.webView.getSettings();
			localWebSettings.setJavaScriptEnabled(true);
			localWebSettings.setLoadsImagesAutomatically(true);
			localWebSettings.setSupportMultipleWindows(true);
			localWebSettings.setDomStorageEnabled(true);

			// 2097152 bytes is 2 MiB of application cache, kept in the app's private "cache"
			// directory.
			localWebSettings.setAppCacheMaxSize(2097152L);
			localWebSettings.setAppCachePath(this.context.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
			localWebSettings.setAllowFileAccess(true);
			localWebSettings.setAppCacheEnabled(true);
			localWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

			// Low density maps to CLOSE, medium to MEDIUM, high to FAR; every other density keeps
			// the MEDIUM default.
			int deviceDpi = getResources().getDisplayMetrics().densityDpi;
			WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			switch (deviceDpi) {
				case DisplayMetrics.DENSITY_LOW:
					zoomDensity = WebSettings.ZoomDensity.CLOSE;
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					zoomDensity = WebSettings.ZoomDensity.MEDIUM;
					break;
				case DisplayMetrics.DENSITY_HIGH:
					zoomDensity = WebSettings.ZoomDensity.FAR;
					break;
			}
			localWebSettings.setDefaultZoom(zoomDensity);

			// Low and medium densities get 20, high and extra-high 16, and any other density keeps
			// the starting value of 16.
			int fontSize = 16;
			switch (deviceDpi) {
				case DisplayMetrics.DENSITY_LOW:
					fontSize = 20;
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					fontSize = 20;
					break;
				case DisplayMetrics.DENSITY_HIGH:
					fontSize = 16;
					break;
				case DisplayMetrics.DENSITY_XHIGH:
					fontSize = 16;
					break;
			}
			localWebSettings.setDefaultFontSize(fontSize);

			localWebSettings.setDomStorageEnabled(true);

			localWebSettings.setPluginState(WebSettings.PluginState.OFF);
			localWebSettings.setDefaultTextEncodingName("UTF-8");
			this.webView.setLongClickable(true);
			this.webView.setScrollbarFadingEnabled(true);
			this.webView.setDrawingCacheEnabled(true);
			this.webView.requestFocus();
			this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			this.webView.setHorizontalScrollBarEnabled(false);

			// Exposed to page scripts as "android"; only the sdkName "alipay" starts a payment
			// with the third argument, and any other name is ignored.
			this.webView.addJavascriptInterface(new Object()
			{
				public void startPaySdk(String sdkName, String unused, String orderInfo)
				{
					if (sdkName.equals("alipay"))
						PaymentActivity.this.onAlipay(orderInfo);
				}
			}
			, "android");

			this.webView.setWebViewClient(new WebViewClient() {
				// Holds the first URL seen by shouldOverrideUrlLoading; a later navigation to the
				// same URL, compared ignoring case, opens the quit confirmation instead of
				// loading.
				public String firstLoadUrl = null;

				// Checks every loaded resource, so a result URL fetched as a subresource ends the
				// payment just as a navigation to it does. A path containing "success" calls
				// onSuccess; one containing "failure" calls onFailure with the error_msg query
				// value.
				public void onLoadResource(WebView view, String url)
				{
					if (!PaymentActivity.this.hasLoadError)
					{
						PaymentActivity.this.webView.setVisibility(View.VISIBLE);
						PaymentActivity.this.errorLayout.setVisibility(View.GONE);
					}

					LogUtils.d("url onLoadResource:" + url);

					if (url.startsWith("http://bilipaymentresult")) {
						Uri localUri = Uri.parse(url);
						if (localUri.getPath().contains("success"))
						{
							PaymentActivity.this.onSuccess();
						}

						if (localUri.getPath().contains("failure"))
						{
							PaymentActivity.this.onFailure(localUri.getQueryParameter("error_msg"), 1000);
						}

						LogUtils.d("onLoadResource ---> Url = " + url);
					} else {
						super.onLoadResource(view,
								url);
					}
				}

				// Hides the page, shows the error layout and sets hasLoadError before asking the
				// user to retry or close.
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					PaymentActivity.this.webView.setVisibility(View.GONE);
					PaymentActivity.this.errorLayout.setVisibility(View.VISIBLE);

					PaymentActivity.this.hasLoadError = true;

					AlertDialog.Builder localBuilder = new AlertDialog.Builder(PaymentActivity.this.context);
					// The dialog icon is picked by SdkInfo.debugMode.
					localBuilder.setIcon(SdkInfo.debugMode ? DrawableResIds.sharejoyLogo : DrawableResIds.biliSmallLogo);
					localBuilder.setTitle(StringResourceIds.confirmTitleStringId);
					localBuilder.setMessage(StringResourceIds.networkErrorStringId);
					localBuilder.setPositiveButton(StringResourceIds.redoStringId, new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// Clearing the flag after reloading lets onLoadResource show the page
							// again once resources arrive.
							PaymentActivity.this.webView.reload();
							PaymentActivity.this.hasLoadError = false;
						}
					});
					localBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						public void onCancel(DialogInterface dialog)
						{
							dialog.dismiss();
							PaymentActivity.this.onFailure("网络较差用户关闭", 1000);
						}
					});
					localBuilder.setNegativeButton(StringResourceIds.closeTitleStringId, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// Closing after a load error settles the payment as failure code 1000.
							PaymentActivity.this.onFailure("网络较差用户关闭", 1000);
						}
					});
					localBuilder.setCancelable(false);
					localBuilder.create().show();

					LogUtils.d("onReceivedError: " + description + "\nfailingUrl: " + failingUrl);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean result = false;

					LogUtils.d("onshouldOverrideUrlLoading ---> url = " + url);

					// Coming back to the first loaded page is treated as a back press
					if (this.firstLoadUrl != null) {
						if (this.firstLoadUrl.equalsIgnoreCase(url)) {
							onBackPressed();
							return true;
						}
					} else {
						this.firstLoadUrl = url;
					}
					PaymentActivity.this.webView.setVisibility(View.VISIBLE);
					PaymentActivity.this.errorLayout.setVisibility(View.GONE);

					// A result URL whose path holds neither word is not returned here and falls
					// through to the final branch, which loads it in this view.
					if (url.startsWith("http://bilipaymentresult")) {
						Uri localUri = Uri.parse(url);
						if (localUri.getPath().contains("success"))
						{
							return PaymentActivity.this.onSuccess();
						}

						if (localUri.getPath().contains("failure"))
						{
							return PaymentActivity.this.onFailure(localUri.getQueryParameter("error_msg"), 1000);
						}
					}

					// The text after the prefix is Base64 order info; for example "payload/" has
					// its trailing '/' removed above API 18, becomes "payload", and the decoded
					// string is passed to onAlipay.
					if (url.startsWith("http://quickpay_alipay:")) {
						String payInfo = url.replace("http://quickpay_alipay:", "");

						// Strip a trailing '/' before Base64 decoding
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
							LogUtils.d("Android SDK VERSION: " + Build.VERSION.SDK_INT);
							int strLength = payInfo.length();

							int index = payInfo.lastIndexOf("/");

							// The condition holds when the last '/' is the final character.
							if (strLength == index + 1) {
								LogUtils.d("最后一个字符是 '/'");
								strLength--;

								payInfo = payInfo.substring(0, strLength);
								LogUtils.d("srcString ---> " + payInfo);
							} else {
								LogUtils.d("最后一个字符不是 '/'");
							}
						}

						byte[] out = Base64.decode(payInfo, Base64.DEFAULT);

						String returnUrl = new String(out);

						// An empty decoded string settles the payment as failure 1001 and still
						// counts as handled.
						if ("".equals(returnUrl)) {
							PaymentActivity.this.onFailure("支付宝交易失败", 1001);
							result = true;
						} else {
							LogUtils.d("returnUrl: " + returnUrl);

							result = PaymentActivity.this.onAlipay(returnUrl);
						}
					} else {
						// Every other URL is loaded in this same WebView and reported as handled,
						// so navigation never leaves the activity.
						view.loadUrl(url);
						result = true;
					}

					return result;
				}
			});
			// doInBackground builds the order off the main thread and onPostExecute runs on the
			// main thread to load the page or close; the single empty-string argument is not used.
			new AsyncTask()
			{
				private String errorMessage = "";
				private int errorCode = 0;

				protected void onPostExecute(Object result)
				{
					String[] payParams = (String[])result;

					// A null array, which buildPayParams returns after an ApiException, or one
					// with fewer than two entries closes the activity as an order failure.
					if ((payParams == null) || (payParams.length < 2))
					{
						if (PaymentActivity.this.progressDialog != null)
						{
							PaymentActivity.this.progressDialog.dismiss();
							PaymentActivity.this.progressDialog = null;
						}

						if (this.errorMessage == null) {
							this.errorMessage = "{result:-1,error_code:2001,error_msg:服务器返回数据异常}";
						}
						// The stored result is errorMessage, which buildPayParams fills from the
						// ApiException's code and message; the toast appends errorCode, 0 when no
						// exception was caught.
						SdkCallHelper.results.put(PaymentActivity.this.callingPid, this.errorMessage);
						PaymentActivity.this.finishPayment();
						SdkManager.showShortToast(PaymentActivity.this.context, "下单失败" + this.errorCode);
					}
					else
					{
						// Entry 0 is the page URL and entry 1 the server trade number. For example
						// "…?id=7" becomes "…?id=7&supportSdk=alipay&accessKey=<token>", with
						// accessKey appended only when a cached user exists.
						String baseUrl = payParams[0];
						String bsTradeNo = payParams[1];
						UserParcelable localUserParcelable = new UserCache(PaymentActivity.this.context).getUser();

						baseUrl = baseUrl + "&supportSdk=alipay";

						if (localUserParcelable != null) {
							baseUrl = baseUrl + "&accessKey=" + localUserParcelable.access_token;
						}

						PaymentActivity.this.bsTradeNo = bsTradeNo;

						PaymentActivity.this.webView.loadUrl(baseUrl);
					}
				}

				// uid starts from the request and is replaced by a cached user's uid when that is
				// non-zero: request uid 5 with cached uid 12 gives "12", cached uid 0 keeps "5".
				// Only ApiException is caught, leaving result null.
				private String[] buildPayParams()
				{
					String[] result = null;

					try {
						String uid = String.valueOf(PaymentActivity.this.payRequest.uid);
						UserParcelable localUserParcelable = new UserCache(PaymentActivity.this.context).getUser();

						if ((localUserParcelable != null) && (localUserParcelable.uid != 0)) {
							uid = String.valueOf(localUserParcelable.uid);
						}

						localUserParcelable = new UserCache(PaymentActivity.this.context).getUser();
						result = SdkManager.authApi.buildOrder(PaymentActivity.this, localUserParcelable.access_token, uid, PaymentActivity.this.username, PaymentActivity.this.role, PaymentActivity.this.money, PaymentActivity.this.gameMoney, PaymentActivity.this.outTradeNo, PaymentActivity.this.itemName, PaymentActivity.this.payRequest.item_desc, PaymentActivity.this.payRequest.extension_info, "");
					} catch (ApiException e) {
						e.printStackTrace();
						this.errorCode = e.code;
						this.errorMessage = ("{result:-1,error_code:" + e.code + ",error_msg:" + e.getMessage() + "}");
					}

					return result;
				}

				// Runs on the AsyncTask's worker thread, so the order request never blocks the
				// main thread.
				protected Object doInBackground(Object[] params)
				{
					return buildPayParams();
				}
			}
			.execute(new String[] { "" });
		}
	}
}
