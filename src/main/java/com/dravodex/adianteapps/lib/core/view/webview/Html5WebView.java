/*
 * Wraps a VideoEnabledWebView in a RelativeLayout and configures it for JavaScript, zoom, DOM
 * storage and geolocation. A custom chrome client does several jobs. It forwards every console
 * message to the required listener. It turns page file-input requests into a system chooser whose
 * result must come back through processOnActivityResult. It asks the user before granting
 * geolocation. Full-screen video goes either into a container supplied by the caller, which also
 * forces activity full screen, or into an internal black container that starts hidden. Hosts are
 * expected to forward pause, resume, back presses and activity results to the matching public
 * methods.
 */
package com.dravodex.adianteapps.lib.core.view.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;
import java.util.Map;

public class Html5WebView extends RelativeLayout {
	/**
	 * The host Activity must pass onActivityResult calls carrying this request code to
	 * processOnActivityResult, or pending file uploads never complete.
	 */
	public static final int Html5WebView_FILE_CHOOSER_REQUEST_CODE = 1234;
	
	/**
	 * True only when the caller supplied a container; it is handed to the chrome client in
	 * configureWebView.
	 */
	private boolean forceActivityFullScreen;
	private ViewGroup fullScreenContainerView;

	
	public static interface Html5WebViewListener{
		public void onJavascriptError(String error);
	}

	private Html5WebViewListener html5WebViewListener;
	
	private VideoEnabledWebChromeClient webChromeClient;

	public VideoEnabledWebView webView;
	
	/**
	 * Holds the upload callback stored by openFileChooser until processOnActivityResult answers it
	 * once and clears it.
	 */
	private ValueCallback<Uri> mUploadMessage = null;
	
	public Html5WebView(Context context, Html5WebViewListener _html5WebViewListener) {
		this(context, _html5WebViewListener, null);
	}
	
	@SuppressWarnings("deprecation")
	public Html5WebView(Context context, Html5WebViewListener _html5WebViewListener, ViewGroup _fullScreenContainerView) {
		super(context);
		
		// The listener is required because onConsoleMessage calls it without a null check.
		if (_html5WebViewListener==null){
			throw new RuntimeException("_html5WebViewListener CANNOT be null");
		}
		this.html5WebViewListener = _html5WebViewListener;
		
		this.fullScreenContainerView = _fullScreenContainerView;
		this.forceActivityFullScreen = (_fullScreenContainerView!=null);
		
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		// buildUi must run first, because configureWebView reads both webView and
		// fullScreenContainerView.
		buildUi();
		configureWebView();
	}
	
	public void customPause(){
		try{
			if (webView!=null){
				// WebView.onPause is found by reflection and any failure is swallowed, so pausing
				// is best effort; open full-screen video is also hidden.
				Method onPauseMethod = Class.forName("android.webkit.WebView").getMethod("onPause", (Class[])null);
				onPauseMethod.invoke(webView, (Object[])null);
				if (webChromeClient!=null){
					webChromeClient.onHideCustomView();
				}
			}
		}catch(Throwable t){}
	}
	
	public void customResume(){
		try{
			Method onResumeMethod = Class.forName("android.webkit.WebView").getMethod("onResume", (Class[])null);
			onResumeMethod.invoke(webView, (Object[])null);
		}catch(Throwable t){}
	}
	
	public boolean exitFullScreen(){
		// Returns whatever the chrome client's onBackPressed reports, or false if no client
		// exists.
		return (webChromeClient!=null)?webChromeClient.onBackPressed():false;
	}
	
	@SuppressWarnings("deprecation")
	private void buildUi(){
		// Setup our WebView
		webView = buildInnerWebView();
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		addView(webView);
		
		// The internal container is added after webView, so it draws above it once it is made
		// visible.
		if (fullScreenContainerView==null){
			// Setup our full screen container view
			fullScreenContainerView = new RelativeLayout(getContext());
			fullScreenContainerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			fullScreenContainerView.setVisibility(View.GONE);
			fullScreenContainerView.setBackgroundColor(Color.BLACK);
			addView(fullScreenContainerView);
		}
	}

	/**
	 * Subclasses can override this to supply another VideoEnabledWebView; the default one keeps
	 * the near-transparent background.
	 */
	protected Html5CustomWebView buildInnerWebView(){
		return new Html5CustomWebView(this.getContext());
	}
	
	public void processOnActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Html5WebView_FILE_CHOOSER_REQUEST_CODE) {
			// With no pending callback, stray or repeated results are ignored.
			if (null == this.mUploadMessage){
				return;
			}
			Uri result = null;
			// A cancelled pick or a missing intent still delivers null, so the page's pending
			// request is answered either way.
			if (data != null && resultCode == Activity.RESULT_OK) {
				result = data.getData();
			}
			this.mUploadMessage.onReceiveValue(result);
			this.mUploadMessage = null;
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void configureWebView(){
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// The on-screen zoom buttons are hidden from API 11 on, while built-in pinch zoom stays
		// on.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			webSettings.setDisplayZoomControls(false);
		}
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2){
			webSettings.setSavePassword(false);
		}
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		// Geolocation data goes in the app's private files directory.
		webSettings.setGeolocationDatabasePath(getContext().getFilesDir().getPath());
		
		webChromeClient = new VideoEnabledWebChromeClient(){
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				try{
					if (consoleMessage!=null){
						String errorString = "Html5WebView JS error:%s #### SourceFile:%s:(%d)";
						String errorStringFormatted = String.format(errorString, consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
						Log.e("AdianteApps", errorStringFormatted);
						
						html5WebViewListener.onJavascriptError(errorStringFormatted);
					}
					return super.onConsoleMessage(consoleMessage);
				}catch(Throwable t){}
				// Returns true only if formatting or the listener threw.
				return true;
			}
			
			// The three overloads share one body: each replaces any pending callback and opens a
			// chooser for any type. The Activity cast needs an Activity context; if it fails, the
			// error is swallowed and no chooser appears.
			public void openFileChooser(ValueCallback<Uri> uploadMsg){
				try{
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");
					((Activity)getContext()).startActivityForResult(Intent.createChooser(i, "File Chooser"), Html5WebView_FILE_CHOOSER_REQUEST_CODE);
				}catch(Throwable t){}
			}

			@SuppressWarnings({ "rawtypes", "unchecked" })
			public void openFileChooser( ValueCallback uploadMsg, String acceptType ){
				try{
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");
					((Activity)getContext()).startActivityForResult(Intent.createChooser(i, "File Chooser"), Html5WebView_FILE_CHOOSER_REQUEST_CODE);
				}catch(Throwable t){}
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				try{
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");
					((Activity)getContext()).startActivityForResult(Intent.createChooser(i, "File Chooser"), Html5WebView_FILE_CHOOSER_REQUEST_CODE);
				}catch(Throwable t){}
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				try{
					new AlertDialog.Builder(getContext())
						.setMessage(origin + " wants to use your location.")
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, true, false);
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								callback.invoke(origin, false, false);
							}
						})
						.show();
				}catch(Throwable t){
					// If the dialog cannot be shown, the request is denied so it is not left
					// unanswered.
					callback.invoke(origin, false, false);
				}
			}
		};
		webChromeClient.setNonVideoView(webView); // Initially the non-video view is the webView
		// The video view is either the caller's container or the internal one built in buildUi.
		webChromeClient.setVideoView(fullScreenContainerView);
		webChromeClient.setForceActivityFullScreen(forceActivityFullScreen);
		webChromeClient.setWebView(webView);
		webView.setWebChromeClient(webChromeClient);
	}
	
	// Reapplies a nearly transparent background after creation, state restore and every load
	protected class Html5CustomWebView extends VideoEnabledWebView{
		/**
		 * The background is applied on construction; each override below reapplies it after the
		 * superclass call finishes.
		 */
		public Html5CustomWebView(Context context) {
			super(context);
			patchForTransparentBackground();
		}
		
		@Override
		public WebBackForwardList restoreState(Bundle inState) {
			WebBackForwardList list = super.restoreState(inState);
			patchForTransparentBackground();
			return list;
		}
		
		@Override
		public void loadData(String data, String mimeType, String encoding) {
			super.loadData(data, mimeType, encoding);
			patchForTransparentBackground();
		}
		
		@Override
		public void loadDataWithBaseURL(String baseUrl, String data,
				String mimeType, String encoding, String historyUrl) {
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
			patchForTransparentBackground();
		}
		
		@Override
		public void loadUrl(String url) {
			super.loadUrl(url);
			patchForTransparentBackground();
		}
		
		@Override
		public void loadUrl(String url,
				Map<String, String> additionalHttpHeaders) {
			super.loadUrl(url, additionalHttpHeaders);
			patchForTransparentBackground();
		}
		
		protected void patchForTransparentBackground(){
			// Alpha 1 out of 255 is white at about 0.4 percent opacity.
			setBackgroundColor(Color.argb(1, 255, 255, 255));
		}
	}

}
