package com.bravavo.mercury.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.R;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.widget.webview.ContentView;
import com.bravavo.mercury.ui.widget.webview.CustomWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Small helpers shared by the whole app.
 */
public class AppUtils {

    private static final String TAG = "Mercury";

    /**
     * Run in the page with evaluateJavascript, which leaves the page's URL as it is.
     */
    private static final String NIGHT_CSS_ON = "(function(){var s=document.getElementById('ils_night_css');"
            + "if(!s){s=document.createElement('style');s.id='ils_night_css';"
            + "s.innerHTML='html,body,body *{background-color:#333!important;color:#ccc!important}';"
            + "(document.head||document.documentElement).appendChild(s);}})()";
    private static final String NIGHT_CSS_OFF = "(function(){var s=document.getElementById('ils_night_css');"
            + "if(s){s.parentNode.removeChild(s);}})()";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void debugLog(String message) {
        Log.d(TAG, message);
    }

    public static void showToast(String text) {
        Toast.makeText(MercuryApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    /** Shows the toast on the main thread, whichever thread calls. */
    public static void showToast(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** A message that stays up longer than a toast. */
    public static void showMessage(String text) {
        Toast.makeText(MercuryApplication.getInstance(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * A w x h thumbnail of a video's frame; kind is MediaStore.Video.Thumbnails' MINI_KIND or
     * MICRO_KIND. Null when no frame can be read.
     */
    public static Bitmap makeThumbnail(String path, int width, int height, int kind) {
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, kind);
        return frame == null ? null : ThumbnailUtils.extractThumbnail(frame, width, height);
    }

    public static void showToast(int resId) {
        Toast.makeText(MercuryApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * The omnibox starts empty.
     */
    public static CharSequence getDefaultText() {
        return "";
    }

    public static boolean isNightMode() {
        return AppSettings2.getInstance().isNightMode();
    }

    /**
     * The app shows its day look (not the night theme).
     */
    public static boolean isDayMode() {
        return !AppSettings2.getInstance().isNightTheme();
    }

    /**
     * A setting changed on another screen: the browser's tabs take the settings again.
     */
    public static void notifySettingsChanged(Context context) {
        if (MainActivity.instance != null) {
            MainActivity.instance.refreshWebView();
        }
    }

    public static void applyNightMode(WebView webView) {
        runScript(webView, NIGHT_CSS_ON);
    }

    public static void clearNightMode(WebView webView) {
        runScript(webView, NIGHT_CSS_OFF);
    }

    /** Before KitKat a script runs only as a javascript: URL. */
    private static void runScript(WebView webView, String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }

    public static boolean isTablet() {
        return MercuryApplication.getInstance().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static void copyToClipboard(Context context, String text, String label) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    /**
     * Sends the page's title and URL to another app; withChooser asks the user which one.
     */
    public static void share(Activity activity, String title, String url, boolean withChooser) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(withChooser ? Intent.createChooser(intent, title) : intent);
    }

    /**
     * A question with two answers; the positive one runs the listener.
     */
    public static void showDialog(Activity activity, int iconRes, String title, String message,
                                  String positive, String negative, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(positive, listener).setNegativeButton(negative, null);
        if (iconRes != 0) {
            builder.setIcon(iconRes);
        }
        builder.show();
    }

    /** A confirmation; OK runs the listener. The hint, if any, is shown under the message. */
    public static void showConfirmDialog(Activity activity, int iconRes, int messageRes, int hintRes,
                                         DialogInterface.OnClickListener onOk) {
        String message = activity.getString(messageRes);
        if (hintRes != 0) {
            message += "\n" + activity.getString(hintRes);
        }
        showDialog(activity, iconRes, null, message, activity.getString(android.R.string.ok),
                activity.getString(android.R.string.cancel), onOk);
    }

    /** Lists files: each path under the name and path labels. */
    public static void showInfoDialog(Activity activity, String title, String message, String nameLabel,
                                      String pathLabel, ArrayList<String> paths) {
        StringBuilder text = new StringBuilder(message);
        for (String path : paths) {
            text.append(text.length() == 0 ? "" : "\n\n").append(nameLabel).append(' ')
                    .append(new File(path).getName()).append('\n').append(pathLabel).append(' ').append(path);
        }
        new AlertDialog.Builder(activity).setTitle(title).setMessage(text)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Loads the tab's page again.
     */
    public static void reloadTab(ContentView tab) {
        if (showsPage(tab)) {
            tab.getWebView().reload();
        }
    }

    /**
     * Opens the tab's page in another app.
     */
    public static void openForTab(Activity activity, ContentView tab) {
        if (showsPage(tab)) {
            activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(tab.getWebView().getUrl())), null));
        }
    }

    /** The tab shows a web page; else the user is asked to open one first. */
    private static boolean showsPage(ContentView tab) {
        boolean page = !CustomWebView.isEmptyDashboardView((CustomWebView) tab.getWebView());
        if (!page) {
            showToast(R.string.message_webview_null);
        }
        return page;
    }

    /**
     * Sends files to another app, chosen under the chooser title; when no app takes them the
     * failure message is shown.
     */
    public static void shareFiles(Context context, String subject, String text, String chooserTitle,
                                  String failMessage, List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String path : paths) {
            uris.add(Uri.fromFile(new File(path)));
        }
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text);
        if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        try {
            context.startActivity(Intent.createChooser(intent, chooserTitle));
        } catch (ActivityNotFoundException e) {
            if (failMessage != null) {
                Toast.makeText(context, failMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void shareFile(Context context, String path) {
        shareFiles(context, new File(path).getName(), "", null, null, Collections.singletonList(path));
    }
}
