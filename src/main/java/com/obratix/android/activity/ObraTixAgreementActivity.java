/*
 * Shows a service page bundled in the app's assets inside a WebView, with a title bar, a back
 * button and a progress indicator. onCreate binds the views, tunes the WebView settings by screen
 * density, then installs a chrome client that toggles the progress layout and copies the page
 * title once loading completes. It also installs a web client that keeps link navigation inside
 * the same WebView and pops an alert when a load fails.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obratix.android.utils.AnimResIds;
import com.obratix.android.utils.DrawableResIds;
import com.obratix.android.utils.IdRes;
import com.obratix.android.utils.LayoutResourceIds;

public class ObraTixAgreementActivity extends Activity{

	WebView webView;
	Context context;
	
	TextView titleText;
	private ImageButton backButton;
	LinearLayout progressLayout;
	Animation animation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResourceIds.agreementLayoutId);
		context=this;
		webView=(WebView) findViewById(IdRes.webViewId);
		titleText=(TextView) findViewById(IdRes.titleTextId);
		backButton=(ImageButton) findViewById(IdRes.backButtonId);
		progressLayout=(LinearLayout) findViewById(IdRes.progressLayoutId);
		animation=AnimationUtils.loadAnimation(context,AnimResIds.animProgressC);
		
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ObraTixAgreementActivity.this.finish();
			}
		});
		
		webView.getSettings().setJavaScriptEnabled(true);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setLoadsImagesAutomatically(true);
		// Screen density drives both the default zoom and the default font size below.
		int densityDpi = this.getResources().getDisplayMetrics().densityDpi;
		// Densities other than low, medium and high, such as xhigh, keep MEDIUM zoom.
		WebSettings.ZoomDensity zoomdensity=WebSettings.ZoomDensity.MEDIUM;
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			zoomdensity=WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomdensity=WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			zoomdensity=WebSettings.ZoomDensity.FAR;
			break;
		default:
			break;
		}

		ws.setDefaultZoom(zoomdensity);

		// Example: a 160 dpi (medium) screen gets 20, while a 320 dpi (xhigh) screen falls to 16,
		// so only low and medium screens get the larger font.
		int fontSize = 16;

		switch (densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			fontSize = 20;
			break ;
		case DisplayMetrics.DENSITY_MEDIUM:
			fontSize = 20;
			break ;
		case DisplayMetrics.DENSITY_HIGH:
			fontSize = 16;
			break ;
		case DisplayMetrics.DENSITY_XHIGH:
			fontSize = 16;
			break ;
		default:
			fontSize = 16;
			break ;
		}
		ws.setDefaultFontSize(fontSize);
		ws.setDomStorageEnabled(true);
		ws.setPluginState(WebSettings.PluginState.OFF);

		ws.setDefaultTextEncodingName("utf-8");
		webView.setLongClickable(true);

		webView.setScrollbarFadingEnabled(true);
		webView.setDrawingCacheEnabled(true);
		webView.requestFocus();
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Activity progress runs from 0 to 10000, so 100 percent times 100 gives the full
				// 10000.
				ObraTixAgreementActivity.this.setProgress(newProgress * 100);
				// The title is set only at 100, so the title text keeps its layout default until
				// the first full load.
				if(newProgress==100){
					progressLayout.setVisibility(View.GONE);
					titleText.setText(webView.getTitle());
				}else{
					progressLayout.setVisibility(View.VISIBLE);
					// The animation restarts on every progress callback below 100.
					webView.startAnimation(animation);
				}
			}
			
		});
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The dialog shows the WebView's error description, with an OK button that only
				// dismisses it.
				AlertDialog.Builder localBuilder = new AlertDialog.Builder(
						ObraTixAgreementActivity.this.context);
				localBuilder.setIcon(DrawableResIds.dialogIconId);
				localBuilder.setTitle("网络错误");
				localBuilder.setMessage(description);
				localBuilder.setPositiveButton(android.R.string.ok,
						null);
				localBuilder.show();
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every clicked link in this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		
		webView.loadUrl("file:///android_asset/service.html");
	}

}
