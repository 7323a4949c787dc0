package com.dravodex.adianteapps.lib.core.view.webview;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView whose full-screen video VideoEnabledWebChromeClient shows.
 */
public class VideoEnabledWebView extends WebView {
	public VideoEnabledWebView(Context context) {
		super(context);
	}
}
