/*
 * Implements the browser's main-menu actions as static helpers that act on the page showing in the
 * current web view and on shared app settings. Most actions fetch the current view from
 * ConnectivityChecker and do nothing when it is null; others open another screen or show a dialog.
 * The dialog actions preselect the stored choice and hand the tapped index to a private update
 * method, which saves the setting and reloads the page through MainActivity.refreshWebView. Saving
 * a page goes through the print framework on KitKat and later, and writes a PNG snapshot on older
 * releases.
 */
package com.bravavo.mercury.model.menu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravavo.mercury.AppBootstrap;
import com.bravavo.mercury.R;
import com.bravavo.mercury.model.items.SpeedDialItem;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.analytics.UsageTracker;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.activities.bookmark.BookmarksAddActivity;
import com.bravavo.mercury.ui.activities.dashboard.SpeedDialEditActivity;
import com.bravavo.mercury.ui.activities.filemanager.FileManagerActivity;
import com.bravavo.mercury.ui.activities.reading.ReadingListActivity;
import com.bravavo.mercury.ui.activities.settings.AdHelper;
import com.bravavo.mercury.ui.activities.settings.Settings;
import com.bravavo.mercury.ui.activities.skin.ThemeSkinActivity;
import com.bravavo.mercury.ui.activities.zcloud.PushUrlActivity;
import com.bravavo.mercury.ui.widget.webview.ConnectivityChecker;
import com.bravavo.mercury.ui.widget.webview.CustomWebView;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;
import com.bravavo.mercury.utils.AnalyticsKeys;
import com.bravavo.mercury.utils.AppUtils;
import com.bravavo.mercury.utils.BrightnessHelper;
import com.bravavo.mercury.utils.StorageUtils;
import com.bravavo.mercury.utils.bookmarksync.BookmarkManager;
import com.bravavo.mercury.utils.readinglist.BackgroundTaskManager;
import com.bravavo.mercury.utils.data.SpeedDialManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MenuProvider {
    /**
     * Request code passed with the file manager launch, so MainActivity can tell that screen's
     * result apart from other activity results.
     */
    private static final int OPEN_FILE_MANAGER = 1;

    /**
     * Opens the bookmark editor filled in with the current page's title and URL; the
     * BookmarkManager hook runs even when there is no web view and so no screen opens.
     */
    static void addToBookmarks(final MainActivity activity){
        BookmarkManager.getInstance().onAddBookmark();
        WebView webView = ConnectivityChecker.getCurrentWebView();
        if (webView != null) {
            String url = webView.getUrl();
            Intent bookmarkIntent = new Intent(activity, BookmarksAddActivity.class);
            bookmarkIntent.putExtra("bi", "UUID_BAR_ID");
            bookmarkIntent.putExtra("title", activity.getHeader(url));
            bookmarkIntent.putExtra("url", url);
            bookmarkIntent.putExtra("method", 1);
            activity.startActivity(bookmarkIntent);
        }
    }

    /**
     * Hands the current view and its URL to BackgroundTaskManager, which does the reading-list
     * work; nothing happens without a web view.
     */
    static void addToReadingList(final MainActivity activity){
        WebView webView = ConnectivityChecker.getCurrentWebView();
        if (webView != null) {
            BackgroundTaskManager.getInstance().addToReadingList(webView, activity, webView.getUrl());
        }
    }

    /**
     * Adds the page straight to speed dial when both title and URL are known, otherwise opens the
     * editor so the user can fill in the gap.
     */
    static void addToSpeedDial(final MainActivity activity){
        WebView webView = ConnectivityChecker.getCurrentWebView();
        if (webView != null) {
            String url = webView.getUrl();
            String title = activity.getHeader(url);
            // Null title and URL become empty strings so one TextUtils.isEmpty check covers both
            // null and empty, and SpeedDialItem never gets a null.
            if (title == null) {
                title = "";
            }
            if (url == null) {
                url = "";
            }

            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
                Intent intent = new Intent(activity, SpeedDialEditActivity.class);
                intent.putExtra("item", new SpeedDialItem(title, url));
                // Position -1 is passed to the editor in place of an existing slot index.
                intent.putExtra("position", -1);
                activity.startActivity(intent);
            } else {
                SpeedDialManager.add(activity, new SpeedDialItem(title, url));
                AppUtils.showToast(R.string.toast_text_add_launcher_OK);
            }
        }
    }

    /**
     * Shows a single-choice list of user agents with the stored one checked; tapping an entry
     * saves it through updateUserAgent and closes the dialog.
     */
    static void chooseUserAgent(final MainActivity activity){
        final String desktopUAName = activity.getString(R.string.dialog_ua_desktop);
        final String iPhoneUAName = activity.getString(R.string.dialog_ua_mobile_iPhone);
        final String iPadUAName = activity.getString(R.string.dialog_ua_mobile_iPad);
        final String androidPhoneUAName = activity.getString(R.string.dialog_ua_mobile_Android);
        // The list item the user taps is later used as an index into this same key array, so its
        // order has to match the four names shown in the dialog.
        String[] uaKeys = AnalyticsKeys.getUserAgentKeys(activity);
        String currentUA = AppSettings2.getInstance().getUserAgent();
        // -1 leaves no item checked when the stored agent matches no key; if several keys match,
        // the last match wins because the loop does not stop early.
        int index = -1;
        for (int i = 0; i < uaKeys.length; i++) {
            if (uaKeys[i].equals(currentUA)) {
                index = i;
            }
        }
        AlertDialog.Builder alertUa = new AlertDialog.Builder(activity).setTitle(R.string.dialog_ua);
        DialogInterface.OnClickListener listenerUa = new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int chose) {
                updateUserAgent(activity, chose);
                dialog.dismiss();
            }
        };
        alertUa.setSingleChoiceItems(
                new String[]{desktopUAName, iPhoneUAName, iPadUAName, androidPhoneUAName}, index, listenerUa).create().show();
    }

    /**
     * Shows the five text-size choices, each drawn at the size it stands for; with no network it
     * only shows a toast and opens no dialog.
     */
    static void chooseWebTextSize(final MainActivity activity){
        if (!ConnectivityChecker.isNetworkAvailable()) {
            AppUtils.showToast(R.string.no_network);
            return;
        }
        // A fresh TextView gives the default text size in pixels, and adding 0.5 before the int
        // cast rounds it: 42.0 becomes 42, 42.6 becomes 43.
        int baseTextSize = (int) (new TextView(activity).getTextSize() + 0.5f);
        Spannable tiny = new SpannableString(activity.getString(R.string.websettings_textSize_tiny));
        // Each label gets a TextAppearanceSpan scaled from the base; at 42 px, tiny is 21, small
        // is 31 (31.5 truncated), medium 42, large 63 and huge 84.
        tiny.setSpan(new TextAppearanceSpan(null, android.graphics.Typeface.NORMAL, (int) (baseTextSize * 0.5f), null, null), 0, tiny.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable small = new SpannableString(activity.getString(R.string.websettings_textSize_small));
        small.setSpan(new TextAppearanceSpan(null, android.graphics.Typeface.NORMAL, (int) (baseTextSize * 0.75f), null, null), 0, small.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable medium = new SpannableString(activity.getString(R.string.websettings_textSize_medium));
        medium.setSpan(new TextAppearanceSpan(null, android.graphics.Typeface.NORMAL, baseTextSize, null, null), 0, medium.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable large = new SpannableString(activity.getString(R.string.websettings_textSize_large));
        large.setSpan(new TextAppearanceSpan(null, android.graphics.Typeface.NORMAL, (int) (baseTextSize * 1.5f), null, null), 0, large.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable huge = new SpannableString(activity.getString(R.string.websettings_textSize_huge));
        huge.setSpan(new TextAppearanceSpan(null, android.graphics.Typeface.NORMAL, (int) (baseTextSize * 2.0f), null, null), 0, huge.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The stored index is used directly as the checked item, so it lines up with the
        // tiny-to-huge order of the array below.
        int curProgress = AppSettings2.getInstance().getTextSizeIndex();
        AlertDialog.Builder alertTextSize = new AlertDialog.Builder(activity).setTitle(R.string.dialog_web_text_ize);
        DialogInterface.OnClickListener listenerTextSize = new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int chose) {
                updateTextSize(activity, chose);
                dialog.dismiss();
            }
        };
        alertTextSize.setSingleChoiceItems(new Spannable[]{tiny, small, medium, large, huge}, curProgress, listenerTextSize).create()
                .show();
    }

    /**
     * Copies the current URL to the clipboard, skipping null or empty URLs.
     */
    static void copyLink(final MainActivity activity){
        WebView webView = ConnectivityChecker.getCurrentWebView();
        if (webView != null) {
            String url = webView.getUrl();
            if (!TextUtils.isEmpty(url)) {
                AppUtils.copyToClipboard(activity, url, activity.getString(R.string.copy_link));
            }
        }
    }

    static void exitApp(final MainActivity activity){
        activity.exitApp();
    }

    /**
     * Launches the file manager with OPEN_FILE_MANAGER, so any result comes back to
     * MainActivity.onActivityResult.
     */
    static void openFileManager(final MainActivity activity){
        UsageTracker.trackFileManagerMenu();
        UsageTracker.trackFileManager();
        activity.startActivityForResult(new Intent(activity, FileManagerActivity.class), OPEN_FILE_MANAGER);
    }

    /**
     * Takes a plain Context because it needs nothing from MainActivity.
     */
    static void openPreferences(final Context context){
        UsageTracker.trackSettingsMenu();
        context.startActivity(new Intent(context, Settings.class));
    }

    static void readingList(final MainActivity activity){
        UsageTracker.trackReadingList();
        UsageTracker.trackReadingListMenu();
        activity.startActivity(new Intent(activity, ReadingListActivity.class));
    }

    /**
     * Records usage, then saves the current page; any exception from the save path, including the
     * IOException from a failed PNG write and the exception raised when no snapshot bitmap can be
     * made, ends here as a failure toast.
     */
    static void saveWebPage(final MainActivity activity){
        UsageTracker.trackSavePage();
        UsageTracker.trackSavePageMenu();
        UsageTracker.trackSaveAction();
        UsageTracker.trackSaveMenuItem();
        final CustomWebView webView = ConnectivityChecker.getCurrentWebView();
        try {
            saveWebPageCompat(activity, webView);
        } catch (Exception e) {
            AppUtils.showToast(R.string.toast_save_failed);
            e.printStackTrace();
        }
    }

    /**
     * Sends the page to the print service as a job named after the page title, using the WebView's
     * own adapter with no wrapping and default attributes.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void saveWebPageKitkat(Activity activity, final WebView webView) {
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);

        // Create a print job with name and adapter instance
        String jobName = webView.getTitle();
        printManager.print(jobName, webView.createPrintDocumentAdapter(), new PrintAttributes.Builder().build());

    }


    /**
     * On KitKat and later, the page is printed, which lets the user save it as a document; on
     * older releases it is captured as a picture and written as a PNG into the save directory.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void saveWebPageCompat(final MainActivity activity, final WebView webView) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PrintManager printManager = (PrintManager)activity.getSystemService(Context.PRINT_SERVICE);
            // Wraps the WebView's adapter so that failures show a toast instead of crashing
            printManager.print("Mercury Browser", new PrintDocumentAdapter() {
                // Created together with the wrapper object, so it takes the adapter of the WebView
                // that was current when the save began.
                private final PrintDocumentAdapter mWrappedInstance = webView.createPrintDocumentAdapter();
                // Set by any step that failed, so the finish does not also say the page was saved.
                private boolean mFailed;

                // The print framework calls this last, so it reports success only when no earlier
                // step, nor the wrapped finish itself, has failed.
                @Override
                public void onFinish() {
                    try {
                        mWrappedInstance.onFinish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mFailed = true;
                        AppUtils.showToast(R.string.toast_save_failed);
                    }
                    if (!mFailed) {
                        AppUtils.showToast(R.string.toast_save_OK);
                    }
                }


                // Forwards the layout step; a thrown exception is caught here, so the framework
                // gets no layout result from this call.
                @Override
                public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                                     LayoutResultCallback callback, Bundle metadata) {
                    try {
                        mWrappedInstance.onLayout(oldAttributes, newAttributes, cancellationSignal, callback, metadata);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mFailed = true;
                        AppUtils.showToast(R.string.toast_save_failed);
                    }
                }

                @Override
                public void onStart() {
                    try {
                        mWrappedInstance.onStart();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mFailed = true;
                        AppUtils.showToast(R.string.toast_save_failed);
                    }
                }

                // Forwards page writing; an exception marks the job failed so onFinish will not
                // report success.
                @Override
                public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                                    WriteResultCallback callback) {
                    try {
                        mWrappedInstance.onWrite(pages, destination, cancellationSignal, callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mFailed = true;
                        AppUtils.showToast(R.string.toast_save_failed);
                    }
                }
            }, new PrintAttributes.Builder().build());
        } else {
            // Older releases have no print framework, so the visible page is captured as a Picture
            // and drawn into a bitmap.
            Picture pic = webView.capturePicture();
            Bitmap bMap = pictureDrawable2Bitmap(pic);
            if (bMap != null) {
                File dest = StorageUtils.getSaveDirectory();
                // The page title becomes the file name, and resolveInDirectory rejects any name
                // that would resolve outside the save directory.
                File file = resolveInDirectory(dest, webView.getTitle() + ".png");
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                boolean written = bMap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                // A failed write leaves no partial file, and saveWebPage shows the failure toast.
                if (!written) {
                    file.delete();
                    throw new IOException("PNG not written");
                }
                AppUtils.showToast(R.string.toast_save_OK);
            } else {
                // A null bitmap means the picture had no size or the bitmap could not be
                // allocated; throwing hands this to saveWebPage, which shows the failure toast.
                throw new NullPointerException();
            }
        }
    }

    /**
     * Resolves name inside dir and compares canonical paths, so ".." parts and symbolic links are
     * resolved first; with dir /sdcard/save, "../x.png" resolves to /sdcard/x.png and is rejected.
     */
    private static File resolveInDirectory(File dir, String name) throws IOException {
        File target = new File(dir, name);
        String dirPath = dir.getCanonicalPath();
        // The trailing separator makes the prefix test match only whole folder names, so a sibling
        // such as /sdcard/saveOld does not pass as being inside /sdcard/save.
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        if (!target.getCanonicalPath().startsWith(dirPath)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    /**
     * Returns null when the picture has no positive width or height, or when the bitmap cannot be
     * allocated.
     */
    private static Bitmap pictureDrawable2Bitmap(Picture pic) {
        PictureDrawable pictureDrawable = new PictureDrawable(pic);
        int width = pictureDrawable.getIntrinsicWidth();
        int height = pictureDrawable.getIntrinsicHeight();
        Bitmap bitmap = null;
        // Bitmap.createBitmap throws on a zero or negative size, so empty pictures are turned away
        // before the call.
        if (width > 0 && height > 0) {
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                new Canvas(bitmap).drawPicture(pictureDrawable.getPicture());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return bitmap;
            }
        }
        return bitmap;
    }

    static void sendLink(final MainActivity activity){
        activity.startActivity(new Intent(activity, PushUrlActivity.class));
    }

    /**
     * Saves the current URL as the home page; the success toast shows even when the view has no
     * URL yet.
     */
    static void setAsHomePage(final MainActivity activity){
        WebView webView = ConnectivityChecker.getCurrentWebView();
        if (webView != null) {
            AppSettings2.getInstance().setHomePage(webView.getUrl());
            AppUtils.showToast(R.string.toast_set_main_page_ok);
        }
    }

    /**
     * Shares the page title and URL through AppUtils.share; with no network it only shows a toast.
     */
    static void share(final MainActivity activity){
        if (ConnectivityChecker.isNetworkAvailable()) {
            WebView webView = ConnectivityChecker.getCurrentWebView();
            if (webView != null) {
                String url = webView.getUrl();
                AppUtils.share(activity, activity.getHeader(url), url, true);
            }
        } else {
            AppUtils.showToast(R.string.no_network);
        }
    }

    /**
     * Brightness changes as the bar or checkbox moves, so OK only closes the dialog and Cancel
     * restores the value read on entry.
     */
    static void showBrightnessSetting(final MainActivity activity){
        final int oldBrighness = BrightnessHelper.getBrightness(activity);
        boolean isAutoBrightness = BrightnessHelper.isAutoBrightness(activity);
        View brightnessView = LayoutInflater.from(activity).inflate(R.layout.brightness_layout, null);
        final SeekBar brightnessBar = (SeekBar) brightnessView.findViewById(R.id.brightness_bar);
        // The bar runs from 0 to 250, and its progress value is passed straight to
        // BrightnessHelper.setBrightness.
        brightnessBar.setMax(250);
        // A negative current brightness is shown as 0 on the bar, while Cancel still restores the
        // original negative value.
        brightnessBar.setProgress(oldBrighness < 0 ? 0 : oldBrighness);
        CheckBox autoBrightnessBox = (CheckBox) brightnessView.findViewById(R.id.auto_brightness_box);
        autoBrightnessBox.setChecked(isAutoBrightness);
        brightnessBar.setVisibility(isAutoBrightness ? View.GONE : View.VISIBLE);
        autoBrightnessBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking auto hides the bar and passes -1; unchecking shows it and starts at the
                // midpoint, 125 of 250.
                if (isChecked) {
                    brightnessBar.setVisibility(View.GONE);
                    brightnessBar.setProgress(125);
                    BrightnessHelper.setBrightness(activity, -1);
                } else {
                    brightnessBar.setVisibility(View.VISIBLE);
                    brightnessBar.setProgress(125);
                    BrightnessHelper.setBrightness(activity, 125);
                }
            }
        });
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change is applied at once, including the programmatic setProgress
                // calls in the checkbox listener.
                BrightnessHelper.setBrightness(activity, progress);
            }
        });
        new AlertDialog.Builder(activity).setTitle(R.string.menu_settings_display_brightness).setView(brightnessView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BrightnessHelper.setBrightness(activity, oldBrighness);
                    }
                })
                .show();
    }

    static void startThemeSkin(final MainActivity activity){
        UsageTracker.trackThemeSkinMenu();
        activity.startActivity(new Intent(activity, ThemeSkinActivity.class));
    }

    /**
     * Flips night mode, stores the new value as both the night-mode and night-theme settings, then
     * reapplies the theme and reloads the page.
     */
    static void switchDayNightMode(final MainActivity activity){
        boolean newValue = !AppSettings2.getInstance().isNightMode();
        AppSettings2.getInstance().setNightMode(newValue);
        AppSettings2.getInstance().setNightTheme(newValue);
        AppBootstrap.applyTheme(activity);
        activity.refreshWebView();
    }

    /**
     * Flips image blocking, shows a toast that names the new state, and reloads the page.
     */
    static void switchNoImageMode(final MainActivity activity){
        boolean newValue = !AppSettings2.getInstance().isImageBlocked();
        AppSettings2.getInstance().setNoImageMode(newValue);
        AppUtils.showToast(newValue ? R.string.toast_noImage_open : R.string.toast_noImage_close);
        activity.refreshWebView();
    }

    /**
     * Flips private mode and updates the toolbar's look; the clear-data dialog appears only when
     * private mode is being turned off.
     */
    static void switchPrivateMode(final MainActivity activity){
        boolean newValue = !AppSettings2.getInstance().isPrivateMode();
        AppSettings2.getInstance().setPrivateMode(newValue);
        activity.toolbar.setPrivateMode(newValue, AppUtils.isTablet());
        if (!newValue) {
            AppUtils.showDialog(activity, 0, activity.getString(R.string.dialog_clear_after_quit_private_mode), activity.getString(R.string.dialog_clear_after_quit_private_mode_message), activity.getString(R.string.clear_now), activity
                    .getString(R.string.dialog_clear_after_quit_private_mode_close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the clear-now button runs this listener; closing the dialog keeps the
                    // private data.
                    PrivateDataCleaner.getInstance().clearPrivateData();
                }
            });
            // Runs right after the dialog is shown, without waiting for the user's answer.
            AdHelper.onPrivateModeClosed();
        }
        activity.refreshWebView();
    }

    /**
     * Offers portrait, landscape and auto, with the stored mode checked.
     */
    static void switchScreenOrientation(final MainActivity activity){
        final String portraitOrientation = activity.getString(R.string.menu_settings_screen_orientation_portrait);
        final String landscapeOrientation = activity.getString(R.string.menu_settings_screen_orientation_lanscape);
        final String autoOrientation = activity.getString(R.string.menu_settings_screen_orientation_auto);
        String orientMode = AppSettings2.getInstance().getScreenOrientation();
        // A missing setting counts as AUTO.
        if (orientMode == null) {
            orientMode = "AUTO";
        }

        // Index 2 (auto) also covers any stored string that matches none of the three names.
        int index = 2;
        if (orientMode.equals("AUTO")) {
            index = 2;
        } else if (orientMode.equals("PORTRAIT")) {
            index = 0;
        } else if (orientMode.equals("LANDSCAPE")) {
            index = 1;
        }

        AlertDialog.Builder alertOrient = new AlertDialog.Builder(activity).setTitle(R.string.dialog_screen_orientation);
        DialogInterface.OnClickListener listenerOrient = new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int chose) {
                updateScreenOrient(activity, chose);
                dialog.dismiss();
            }
        };
        alertOrient.setSingleChoiceItems(new String[]{portraitOrientation, landscapeOrientation, autoOrientation}, index, listenerOrient).create().show();
    }

    /**
     * Maps the tapped index 0, 1 or 2 to a mode name and the matching requested orientation, then
     * stores the name; any other index stores the old value again.
     */
    private static void updateScreenOrient(final MainActivity activity, int choiced) {
        String orientMode = AppSettings2.getInstance().getScreenOrientation();
        switch (choiced) {
            case 0:
                orientMode = "PORTRAIT";
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 1:
                orientMode = "LANDSCAPE";
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 2:
                orientMode = "AUTO";
                // SCREEN_ORIENTATION_USER follows the device's rotation setting, which is what the
                // auto choice means here.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                break;
        }
        AppSettings2.getInstance().setScreenOrientation(orientMode);
    }

    /**
     * The tapped index is stored as is, so the setting uses the same 0 to 4 order as the labels in
     * chooseWebTextSize.
     */
    private static void updateTextSize(final MainActivity activity, int choiced) {
        AppSettings2.getInstance().setTextSize(choiced);
        activity.refreshWebView();
    }

    /**
     * The key array is read again when the user taps, and the tapped index picks the stored key,
     * which must stay in the order of the dialog labels.
     */
    private static void updateUserAgent(final MainActivity activity, int choiced) {
        String[] uaKeys = AnalyticsKeys.getUserAgentKeys(activity);
        AppSettings2.getInstance().setUserAgent(uaKeys[choiced]);
        AppUtils.showToast(R.string.toast_switch_useragent);
        activity.refreshWebView();
    }
}
