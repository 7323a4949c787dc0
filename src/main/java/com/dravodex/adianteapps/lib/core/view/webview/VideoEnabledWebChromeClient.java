package com.dravodex.adianteapps.lib.core.view.webview;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows a page's full-screen video in the video container in place of the non-video view.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	private View nonVideoView;
	private ViewGroup videoView;
	private boolean forceActivityFullScreen;
	private WebView webView;

	private View customView;
	private CustomViewCallback customViewCallback;

	public void setNonVideoView(View nonVideoView) {
		this.nonVideoView = nonVideoView;
	}

	public void setVideoView(ViewGroup videoView) {
		this.videoView = videoView;
	}

	public void setForceActivityFullScreen(boolean forceActivityFullScreen) {
		this.forceActivityFullScreen = forceActivityFullScreen;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		customView = view;
		customViewCallback = callback;
		nonVideoView.setVisibility(View.INVISIBLE);
		videoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		videoView.setVisibility(View.VISIBLE);
		if (forceActivityFullScreen) {
			((Activity) webView.getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	public void onHideCustomView() {
		if (customView == null) {
			return;
		}
		videoView.setVisibility(View.GONE);
		videoView.removeView(customView);
		nonVideoView.setVisibility(View.VISIBLE);
		if (forceActivityFullScreen) {
			((Activity) webView.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		customView = null;
		customViewCallback.onCustomViewHidden();
	}

	/**
	 * Leaves full screen and returns true, or returns false when nothing is full screen.
	 */
	public boolean onBackPressed() {
		if (customView == null) {
			return false;
		}
		onHideCustomView();
		return true;
	}

	/**
	 * The WebView's file chooser from Android 5 on, handed to the older openFileChooser form.
	 */
	@Override
	public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		openFileChooser(new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				filePathCallback.onReceiveValue((value != null) ? new Uri[]{value} : null);
			}
		}, null, null);
		return true;
	}

	/**
	 * Overridden by the client that can start a chooser; this one picks nothing.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		uploadMsg.onReceiveValue(null);
	}
}
