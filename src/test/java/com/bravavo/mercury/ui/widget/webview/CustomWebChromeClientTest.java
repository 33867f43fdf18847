/*
 * Calls the current tab's WebChromeClient directly, as a web view would, and checks each
 * callback's effect in MainActivity: toolbar progress, JavaScript dialogs, the file chooser, the
 * full-screen custom view and the geolocation prompt. The client comes from the current tab of the
 * PrivateDataCleaner singleton after the activity is set up. Anonymous callbacks write what the
 * client delivered into the one-slot answer array. Each test reads that slot after pressing a
 * dialog button or supplying an activity result.
 */
package com.bravavo.mercury.ui.widget.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.bravavo.mercury.R;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.ui.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomWebChromeClientTest {

    private MainActivity activity;
    private CustomWebView webView;
    private WebChromeClient client;
    /**
     * Final, so anonymous callbacks can write into it; the single slot is reused, and it is set to
     * null where a test must tell a new value from an old one.
     */
    private final Object[] answer = new Object[1];

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = PrivateDataCleaner.getInstance().getCurrentWebView();
        client = webView.getWebChromeClient();
    }

    private AlertDialog clickOnLatestDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Idling after the click lets the dialog's posted handlers answer the page before the
        // caller asserts.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void progressReachesTheToolbar() {
        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.progress);
        client.onProgressChanged(webView, 40);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onProgressChanged(webView, 100);
        // At 100 the bar becomes INVISIBLE rather than GONE, so it keeps its space in the toolbar.
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }

    @Test
    public void javaScriptDialogsAnswerThePage() {
        JsResult.ResultReceiver receiver = new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                // A confirmed prompt stores its typed string; every other result stores its
                // boolean, so a confirmed alert or confirm reads true.
                answer[0] = result instanceof JsPromptResult && result.getResult()
                        ? ((JsPromptResult) result).getStringResult() : result.getResult();
            }
        };
        client.onJsAlert(webView, "http://a/", "hello", new JsResult(receiver));
        assertEquals("hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickOnLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(true, answer[0]);

        // Cleared so that the true checked below can only come from the confirm.
        answer[0] = null;
        client.onJsConfirm(webView, "http://a/", "sure?", new JsResult(receiver));
        assertEquals("sure?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickOnLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(true, answer[0]);
        // Backing out of a confirm cancels it for the page.
        JsResult backedOut = new JsResult(receiver);
        client.onJsConfirm(webView, "http://a/", "sure?", backedOut);
        // Cancelling the dialog, as back does, must cancel the JsResult rather than leave the page
        // waiting.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(backedOut).wasCancelled());

        client.onJsPrompt(webView, "http://a/", "name?", "x", new JsPromptResult(receiver));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.prompt_input)).setText("Ada");
        clickOnLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Ada", answer[0]);
    }

    @Test
    public void fileChooserHandsThePickedFileBackAndNullOnCancel() {
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answer[0] = value;
            }
        };
        ShadowActivity shadow = shadowOf(activity);
        Uri file = Uri.parse("content://files/1");

        // Params are null; the client still starts a chooser for a result.
        client.onShowFileChooser(webView, callback, null);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        // RESULT_OK with a data URI arrives as a one-element array holding that URI.
        assertArrayEquals(new Uri[] {file}, (Uri[]) answer[0]);

        client.onShowFileChooser(webView, callback, null);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick overwrites the earlier array with null, so the page callback is always
        // answered.
        assertNull(answer[0]);
    }

    @Test
    public void fullScreenVideoEntersAndLeavesTheCustomView() {
        View video = new View(activity);
        View container = activity.findViewById(R.id.custom_view_container);
        client.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                answer[0] = "hidden";
            }
        });
        // Showing the custom view reparents the video into the full-screen container and shows it.
        assertSame(container, video.getParent());
        assertEquals(View.VISIBLE, container.getVisibility());

        client.onHideCustomView();
        assertEquals(View.GONE, container.getVisibility());
        assertNull(video.getParent());
        // Hiding detaches the video, hides the container and tells the page through
        // onCustomViewHidden.
        assertEquals("hidden", answer[0]);
    }

    @Test
    public void geolocationPromptShowsOnlyWhenEnabled() {
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                // Concatenating origin and flag makes a granted first origin read as that origin
                // followed by "true".
                answer[0] = origin + allow;
            }
        };
        client.onGeolocationPermissionsShowPrompt("http://maps.example", callback);
        clickOnLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://maps.exampletrue", answer[0]);

        AppSettings2.getInstance().getPreferences().edit()
                .putBoolean(AppSettings2.KEY_LOCATION_PROMPT, false).apply();
        AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
        client.onGeolocationPermissionsShowPrompt("http://other.example", callback);
        // With prompting off, no new dialog appears.
        assertSame(previous, ShadowAlertDialog.getLatestAlertDialog());
        // The slot still holds the first origin, so the callback was not invoked for the second.
        assertTrue(answer[0].toString().startsWith("http://maps"));
    }
}
