/*
 * Loads one platform app into a full-window Html5WebView and hands the activity's lifecycle, back
 * key and activity results to that view. A subclass supplies only the app code. The page URL is
 * the configured "server_url" plus "?app_code=", followed by the generic client parameters from
 * JsonServiceClient. Script errors reported by the view are logged under the subclass's simple
 * class name.
 */
package com.dravodex.adianteapps.lib.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dravodex.adianteapps.lib.core.helper.Configuration;
import com.dravodex.adianteapps.lib.core.network.proxy.JsonServiceClient;
import com.dravodex.adianteapps.lib.core.network.proxy.WebServiceClient;
import com.dravodex.adianteapps.lib.core.view.webview.Html5WebView;

/**
 * Opens one app of the platform, given by getAppCode(), in an Html5WebView that fills the window.
 */
public abstract class StandaloneLaunchAppActivity extends Activity implements Html5WebView.Html5WebViewListener {

	private Html5WebView html5WebView;

	protected abstract int getAppCode();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before any Configuration read below, because those reads go through the
		// stored context.
		Configuration.setContext(this);
		html5WebView = new Html5WebView(this, this);
		setContentView(html5WebView);
		String appUrl = Configuration.getConfigurationString("server_url", "") + "?app_code=" + getAppCode();
		html5WebView.webView.loadUrl(WebServiceClient.buildUrl(appUrl, JsonServiceClient.getGenericUrlParameters()));
	}

	@Override
	protected void onPause() {
		// The view is paused before the activity's own pause, and resumed only after
		// super.onResume().
		html5WebView.customPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		html5WebView.customResume();
	}

	@Override
	public void onBackPressed() {
		// exitFullScreen returns true when it used the key to leave full screen. Only otherwise
		// does back reach the default handling and finish the activity.
		if (!html5WebView.exitFullScreen()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the web view, and super is not called. File-chooser answers reach
		// the page this way.
		html5WebView.processOnActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onJavascriptError(String error) {
		Log.e(getClass().getSimpleName(), error);
	}
}
