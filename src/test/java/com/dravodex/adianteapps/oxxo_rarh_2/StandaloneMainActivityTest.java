/*
 * Starts StandaloneMainActivity under Robolectric and drives its Html5WebView through the chrome
 * client the view installed. The tests cover the launch URL and its client parameters, console
 * errors reaching the log, the file chooser round trip, geolocation prompts, and full-screen video
 * leaving on back or pause. Callbacks append to the shared answers list, so each test checks the
 * order and count of what the page was told.
 */
package com.dravodex.adianteapps.oxxo_rarh_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.dravodex.adianteapps.lib.core.view.webview.Html5WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StandaloneMainActivityTest {
    private ActivityController<StandaloneMainActivity> controller;
    private StandaloneMainActivity activity;
    private Html5WebView html5WebView;
    private WebChromeClient chrome;
    private final List<Object> answers = new ArrayList<Object>();

    @Before
    public void launch() {
        // setup() runs create, start and resume, so the URL is already loaded when each test
        // begins.
        controller = Robolectric.buildActivity(StandaloneMainActivity.class).setup();
        activity = controller.get();
        // The activity's content view is the Html5WebView itself, so it is the only child of
        // android.R.id.content.
        html5WebView = (Html5WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        chrome = shadowOf(html5WebView.webView).getWebChromeClient();
    }

    private Uri loadedUrl() {
        return Uri.parse(shadowOf(html5WebView.webView).getLastLoadedUrl());
    }

    @Test
    public void launchLoadsTheAppWithTheClientParameters() {
        Uri url = loadedUrl();
        // 1070108 is the subclass's app code. The "&" after it shows that buildUrl saw the '?'
        // already present in the URL.
        assertTrue(url.toString().startsWith("http://localhost:8080/html5/?app_code=1070108&"));
        // Robolectric's default normal-size, mdpi, English configuration gives these values.
        // client_code is empty but present.
        assertEquals("phone", url.getQueryParameter("client_type"));
        assertEquals("android", url.getQueryParameter("client_platform"));
        assertEquals("3029", url.getQueryParameter("client_version"));
        assertEquals("mdpi", url.getQueryParameter("display_density"));
        assertEquals("en", url.getQueryParameter("language"));
        assertEquals("", url.getQueryParameter("client_code"));
    }

    @Test
    @Config(qualifiers = "xlarge-xxhdpi")
    public void aTabletDescribesItself() {
        assertEquals("tablet", loadedUrl().getQueryParameter("client_type"));
        assertEquals("xxhdpi", loadedUrl().getQueryParameter("display_density"));
    }

    @Test
    public void aConsoleMessageReachesTheActivityAndTheLog() {
        // An error-level console message reaches onJavascriptError, which logs under the
        // subclass's simple name.
        chrome.onConsoleMessage(new ConsoleMessage("boom", "app.js", 7, ConsoleMessage.MessageLevel.ERROR));
        String expected = "Html5WebView JS error:boom #### SourceFile:app.js:(7)";
        assertEquals(expected, ShadowLog.getLogsForTag("StandaloneMainActivity").get(0).msg);
    }

    @Test
    public void aPickedFileReachesThePageAndACancelGivesNullOnce() {
        ValueCallback<Uri[]> page = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answers.add(value == null ? null : Arrays.asList(value));
            }
        };
        ShadowActivity shadowActivity = shadowOf(activity);
        // Returning true tells the WebView that the chooser was started and the callback will be
        // answered.
        assertTrue(chrome.onShowFileChooser(html5WebView.webView, page, null));
        ShadowActivity.IntentForResult chooser = shadowActivity.getNextStartedActivityForResult();
        // The chooser is started for result with request code 1234 and wraps a GET_CONTENT intent
        // for any type.
        assertEquals(1234, chooser.requestCode);
        Intent getContent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("*/*", getContent.getType());
        Uri picked = Uri.parse("content://files/report.pdf");
        // The result comes back through onActivityResult, and the picked Uri arrives as a
        // one-element array.
        shadowActivity.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(Arrays.asList(Arrays.asList(picked)), answers);

        chrome.onShowFileChooser(html5WebView.webView, page, null);
        chooser = shadowActivity.getNextStartedActivityForResult();
        shadowActivity.receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        // A second cancel adds no answer, so the page's callback is answered only once and then
        // dropped.
        shadowActivity.receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }

    @Test
    public void geolocationIsGrantedOnOkAndDeniedOnCancelNeverRetained() {
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                answers.add(origin + " " + allow + " " + retain);
            }
        };
        // Each prompt opens a dialog naming the origin and answers the callback once.
        chrome.onGeolocationPermissionsShowPrompt("https://maps.test", callback);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("https://maps.test wants to use your location.", shadowOf(dialog).getMessage().toString());
        // OK grants permission. Both the negative button and a cancel deny it, and retain is
        // always false.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        chrome.onGeolocationPermissionsShowPrompt("https://maps.test", callback);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        chrome.onGeolocationPermissionsShowPrompt("https://maps.test", callback);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // The cancel listener runs only after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("https://maps.test true false", "https://maps.test false false",
                "https://maps.test false false"), answers);
    }

    @Test
    public void aVideoFillsTheWindowUntilBackOrPause() {
        WebChromeClient.CustomViewCallback callback = new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                answers.add("hidden");
            }
        };
        View video = new View(activity);
        chrome.onShowCustomView(video, callback);
        // The video is placed in a container inside the Html5WebView, and the web page view is
        // hidden while it plays.
        View container = (View) video.getParent();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(html5WebView, container.getParent());
        assertTrue(html5WebView.webView.getVisibility() != View.VISIBLE);

        // Back leaves full screen, restores the page and keeps the activity open.
        activity.onBackPressed();
        assertNull(video.getParent());
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.VISIBLE, html5WebView.webView.getVisibility());
        assertFalse(activity.isFinishing());

        chrome.onShowCustomView(video, callback);
        // Pausing the activity also leaves full screen, and the page is told a second time that
        // the video was hidden.
        controller.pause();
        assertNull(video.getParent());
        assertEquals(Arrays.asList("hidden", "hidden"), answers);

        // With no video showing, back falls through to the default handling and finishes the
        // activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
