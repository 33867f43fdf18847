/*
 * A WebChromeClient that turns page-driven events into UI work through MainActivity. JavaScript
 * alert, confirm and prompt become AlertDialogs, and each returns true so the WebView waits for
 * the dialog to settle the JsResult. Geolocation requests show an allow or deny dialog when the
 * setting is on. File requests start a system chooser with request code 2, and the pending
 * callback is kept in a field with getters and setters so the code handling the result can
 * complete it. Progress, title and favicon changes are passed on to the CustomWebView, and some
 * also go to the activity.
 */
package com.bravavo.mercury.ui.widget.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.utils.AppUtils;

import java.util.Locale;

public class CustomWebChromeClient extends WebChromeClient {
    private MainActivity activity;
    /**
     * Multi-file callback from onShowFileChooser; uploadCallback below holds the single-Uri
     * callback from the openFileChooser overloads.
     */
    private ValueCallback<Uri[]> fileUploadCallback;
    private Bitmap mDefaultVideoPoster = null;
    private View mVideoLoadingProgressView = null;
    private AlertDialog permissionDialog;
    private ValueCallback<Uri> uploadCallback;

    public CustomWebChromeClient(MainActivity activity) {
        this.activity = activity;
    }
    
    public ValueCallback<Uri[]> getFileUploadCallback() {
    	return fileUploadCallback;
    }
    
    public void setFileUploadCallback(ValueCallback<Uri[]> fileUploadCallback) {
    	this.fileUploadCallback = fileUploadCallback;
    }

    public ValueCallback<Uri> getUploadCallback() {
        return uploadCallback;
    }

    public void setUploadCallback(ValueCallback<Uri> uploadCallback) {
        this.uploadCallback = uploadCallback;
    }
    
	/**
	 * Decoded once on first request and then served from the field.
	 */
	public Bitmap getDefaultVideoPoster() {
        if (mDefaultVideoPoster == null) {
        	mDefaultVideoPoster = BitmapFactory.decodeResource(
        			activity.getResources(), R.drawable.default_video_poster);
        }
        return mDefaultVideoPoster;
    }
	
	/**
	 * Inflated lazily with no parent and cached, so the same view instance is returned on later
	 * calls.
	 */
	public View getVideoLoadingProgressView() {
        if (mVideoLoadingProgressView == null) {
            mVideoLoadingProgressView = activity.getLayoutInflater().inflate(R.layout.video_loading_progress, null);
        }
        return mVideoLoadingProgressView;
    }
	
	@Override
	public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
		return true;
	}

	@Override
	public void onGeolocationPermissionsHidePrompt() {
		super.onGeolocationPermissionsHidePrompt();
		AppUtils.log("onGeolocationPermissionsHidePrompt--->");
		if (permissionDialog != null && permissionDialog.isShowing()) {
			permissionDialog.dismiss();
		}
	}
	
	@Override
	public void onGeolocationPermissionsShowPrompt(
	        final String origin, final GeolocationPermissions.Callback callback) {
        AppUtils.log("onGeolocationPermissionsShowPrompt:origin--->" + origin);
		// When the setting is off, no dialog is shown and the callback is not invoked here.
		if (AppSettings2.getInstance().isLocationPromptEnabled()) {
			// Only one permission dialog is kept; a still-open earlier one is dismissed before the
			// new one replaces it in the field.
			if (permissionDialog != null && permissionDialog.isShowing()) {
				permissionDialog.dismiss();
			}
			// Each outcome passes true as the third argument, so the WebView retains the decision
			// for this origin; backing out of the dialog counts as a denial.
			permissionDialog = new AlertDialog.Builder(activity)
					.setTitle(R.string.geolocation_prompt_title)
					.setMessage(activity.getString(R.string.geolocation_prompt_tips, origin))
					.setInverseBackgroundForced(true)
		            .setPositiveButton(R.string.options_share_page_share_ok, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                    // Allow using the current location for the website
		                    callback.invoke(origin, true, true);
		                }
		            })
		            .setNegativeButton(R.string.options_share_page_share_cancel, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                    // Disallow using the current location for the website
		                    callback.invoke(origin, false, true);
		                }
		            })
		            .setOnCancelListener(new DialogInterface.OnCancelListener() {
		                @Override
		                public void onCancel(DialogInterface dialog) {
		                    callback.invoke(origin, false, true);
		                }
		            })
		            .show();
		}
	}
	
	@Override
	public void onHideCustomView() {
		activity.exitCustomView();
	}
	
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		// The dialog is not cancelable, so OK is its only exit and the result is always confirmed.
		new AlertDialog.Builder(activity)
				.setTitle(R.string.page_info)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        result.confirm();
				    }
				})
				.setCancelable(false)
				.create()
				.show();

		return true;
    }

    @Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		// Both the Cancel button and backing out cancel the result, so every way of closing the
		// dialog answers the page.
		new AlertDialog.Builder(activity)
				.setTitle(R.string.page_info)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        result.confirm();
				    }
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        result.cancel();
				    }
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
				    @Override
				    public void onCancel(DialogInterface dialog) {
				        result.cancel();
				    }
				})
				.create()
				.show();
		return true;
	}

    @Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
			final JsPromptResult result) {
		// The message and default value are filled in before showing; OK reads whatever text is in
		// the field at that moment, so an untouched field returns defaultValue.
		final View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_prompt, null);
		((TextView)dialogView.findViewById(R.id.message)).setText(message);
		((EditText)dialogView.findViewById(R.id.prompt_input)).setText(defaultValue);
		
		new AlertDialog.Builder(activity)
				.setTitle(R.string.page_info)
				.setView(dialogView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        String value = ((EditText) dialogView.findViewById(R.id.prompt_input)).getText().toString();
				        result.confirm(value);
				    }
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        result.cancel();
				    }
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
				    @Override
				    public void onCancel(DialogInterface dialog) {
				        result.cancel();
				    }
				})
				.show();
		
		return true;
	}

    /**
     * For example, newProgress 60 only updates the view and, if it is the active one, the toolbar;
     * at 100 network images are unblocked and the tab is told loading is complete. The toolbar
     * reads view.getProgress(), the value just stored by setProgress.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        ((CustomWebView)view).setProgress(newProgress);
        if (ConnectivityChecker.isActiveWebView(view)) {
        	activity.toolbar.updateProgress(view.getProgress());
        }
        if (newProgress >= 100) {
            view.getSettings().setBlockNetworkImage(false);
        }
        if (view != null && view instanceof CustomWebView) {
			CustomWebView webView = (CustomWebView) view;
			webView.notifyTabStateChanged(newProgress >= 100);
		}
    }
    
    @Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
        // Thumbnails are saved only when the default locale equals Locale.CHINA (zh_CN); the tab
        // is notified of the new favicon under every locale.
        if (Locale.CHINA.equals(Locale.getDefault())) {
            activity.saveThumbnail(view, icon);
        }
		super.onReceivedIcon(view, icon);
		if (view != null && view instanceof CustomWebView) {
			CustomWebView webView = (CustomWebView) view;
			webView.notifyFaviconChanged(view.getTitle(), icon);
		}
	}

    @Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		String url = view.getUrl();
		String originalUrl = view.getOriginalUrl();
		// A page's title arriving is recorded as the header for that URL, and after a redirect
		// for the original URL too.
		activity.putHeaderForOriginalUrl(title, url, originalUrl);
		// The tab is notified only after both header entries are stored.
		activity.putHeader(url, title);
		if (view != null && view instanceof CustomWebView) {
			CustomWebView webView = (CustomWebView) view;
			webView.notifyTitleChanged(title);
		}
	}
    
	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		activity.showCustomView(view, callback);
	}
    
    /**
     * The callback is stored before the chooser starts, so it is in place when the result arrives;
     * request code 2 is shared with the openFileChooser path. Returning true tells the WebView
     * this client will deliver the result through the callback.
     */
    @Override
	public boolean onShowFileChooser(WebView webView,
			ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		setFileUploadCallback(filePathCallback);

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        Intent chooser = Intent.createChooser(i, activity.getString(R.string.file_chooser_prompt));
        activity.startActivityForResult(chooser, 2);

        return true;
	}

    // Hidden file chooser callbacks used by older WebView implementations
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // Both shorter overloads pass empty strings and drop any acceptType, so every call ends up
        // in the three-argument form.
        openFileChooser(uploadMsg,"","");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openFileChooser(uploadMsg,"","");
    }

    /**
     * Keeps the single-Uri callback in uploadCallback and opens the same any-type chooser with
     * request code 2 as onShowFileChooser.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                String capture) {
        setUploadCallback(uploadMsg);

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        Intent chooser = Intent.createChooser(i, activity.getString(R.string.file_chooser_prompt));
        activity.startActivityForResult(chooser, 2);
    }
}
