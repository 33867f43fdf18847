/*
 * A WebView that applies the app's stored settings when built, keeps per-tab state (progress,
 * loading, closeable, home page, display flag) and forwards title, favicon and loading changes to
 * a TabBarDataChangeListener. Special urls, meaning the empty dashboard page, empty or null urls
 * and marked javascript urls, are hidden from callers: loadUrl records only non-special urls in
 * loadedUrl, and getUrl falls back to it. Optional WebView and WebSettings methods are looked up
 * by reflection into static fields on first construction. The do... methods and
 * applyPluginSettings call them and do nothing when a method was not found.
 */
package com.bravavo.mercury.ui.widget.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ZoomButtonsController;

import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.utils.AppUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CustomWebView extends WebView {
	
	/**
	 * WebView and WebSettings methods looked up by reflection, loaded once.
	 */
	private static boolean methodsLoaded = false;
	/**
	 * Shared by all instances. A null method means the API is unavailable, and the matching
	 * do...() or apply call then does nothing.
	 */
	private static Method pauseMethod = null;
	private static Method resumeMethod = null;
	private static Method setFindIsUpMethod = null;
	private static Method notifyFindDialogDismissedMethod = null;
	private static Method setPluginsEnabledMethod = null;
	private static Method setPluginStateMethod = null;
	
	
	/**
	 * Reported by getProgress in place of the WebView's own value; it starts at 100 and changes
	 * only through setProgress and finishLoading, since startLoading leaves it as is.
	 */
	private int progress;
	private boolean tabCloseable;
	private boolean loading;
	// Caches the last url passed to loadUrl().
	private String loadedUrl;
	private WebViewClient customWebViewClient;
	private WebChromeClient webChromeClient;
	/**
	 * Receives title, favicon and loading-state callbacks; while it is null these notifications
	 * are dropped.
	 */
	private TabBarDataChangeListener tabBarDataChangeListener;
	
	private boolean webViewDisplay;
	private boolean homePage;
	
	public CustomWebView(Context context) {
		super(context);

		progress = 100;
		loading = false;
		webViewDisplay = false;
		tabCloseable = false;
		homePage = false;
		
		// loadMethods must run before initSettings, because applyPluginSettings returns early
		// while setPluginsEnabledMethod is still null.
		loadMethods();
		
		initSettings();
	}
	
	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		progress = 100;
		loading = false;
		webViewDisplay = false;
		tabCloseable = false;
		homePage = false;
		
		loadMethods();
		
		initSettings();
	}
	
	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		progress = 100;
		loading = false;
		webViewDisplay = false;
		tabCloseable = false;
		homePage = false;
		
		loadMethods();
		
		initSettings();
	}
	
	/**
	 * A null view gives false. The check uses the raw WebView url, so it is also true for an empty
	 * url and for marked javascript urls, not only the dashboard.
	 */
	public static boolean isEmptyDashboardView(CustomWebView v) {
		if (v != null) {
			return isSpecialUrl(v.getStoreUrl());
		}
		return false;
	}
	
	public static boolean isEmptyDashboardUrl(String path) {
		// This is an exact, case-sensitive match, and a null path gives false.
		return "file:///android_asset/dashboard/mercury_empty_dashboard.html".equals(path);
	}
	
	/**
	 * Whether this webview url is special
	 */
	public static boolean isSpecialUrl(String url) {
		// The dashboard match ignores case; a null url falls through to isInjectedScriptUrl, where
		// TextUtils.isEmpty makes it special.
		if ("file:///android_asset/dashboard/mercury_empty_dashboard.html".equalsIgnoreCase(url)
				|| isInjectedScriptUrl(url)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Whether this url is empty or an injected javascript url
	 */
	private static boolean isInjectedScriptUrl(String url) {
		// Both markers are substring checks anywhere in the url, and each also needs "javascript:"
		// to be present.
		return TextUtils.isEmpty(url) || (url.contains("javascript:") && url.contains("ils_night_css"))
				|| (url.contains("javascript:") && url.contains("linkified"));
	}
	
	private void loadMethods() {
		// The static flag makes lookups happen once per process. It is set after all attempts, so
		// a method that was not found stays null and is not retried.
		if (!methodsLoaded){
			// onPause and onResume are looked up as a pair: if either lookup fails, both are
			// cleared.
			try {
				pauseMethod = WebView.class.getMethod("onPause");
				resumeMethod = WebView.class.getMethod("onResume");
			} catch (SecurityException e) {
				AppUtils.log("loadMethods(): " + e.getMessage());
				pauseMethod = null;
				resumeMethod = null;
			} catch (NoSuchMethodException e) {
				AppUtils.log("loadMethods(): " + e.getMessage());
				pauseMethod = null;
				resumeMethod = null;
			}
			// setFindIsUp and notifyFindDialogDismissed form a pair in the same way: one failure
			// clears both.
			try {
				setFindIsUpMethod = WebView.class.getMethod("setFindIsUp", boolean.class);
				notifyFindDialogDismissedMethod = WebView.class.getMethod("notifyFindDialogDismissed");
			} catch (SecurityException e) {
				AppUtils.log("loadMethods(): " + e.getMessage());
				setFindIsUpMethod = null;
				notifyFindDialogDismissedMethod = null;
			} catch (NoSuchMethodException e) {
				AppUtils.log("loadMethods(): " + e.getMessage());
				setFindIsUpMethod = null;
				notifyFindDialogDismissedMethod = null;
			}
			
			try {
				setPluginsEnabledMethod = WebSettings.class.getMethod("setPluginsEnabled", boolean.class);
			} catch (NoSuchMethodException e) {
				AppUtils.log("NoSuchMethodException");
				setPluginsEnabledMethod = null;
			} catch (Exception e) {
				setPluginsEnabledMethod = null;
				e.printStackTrace();
			}
			
			try {
				setPluginStateMethod = WebSettings.class.getMethod("setPluginState", PluginState.class);
			} catch (Exception e) {
				e.printStackTrace();
				setPluginStateMethod = null;
			}
			
			methodsLoaded = true;
		}
	}
	
	public void notifyFaviconChanged(String title, Bitmap favicon) {
		if (tabBarDataChangeListener != null)
			tabBarDataChangeListener.onPageStarted(this, title, favicon);
	}
	
	public void notifyTabStateChanged(boolean active) {
		if (tabBarDataChangeListener != null)
			tabBarDataChangeListener.onLoadingStateChanged(this, active);
	}
	
	public boolean isWebViewDisplay() {
		return webViewDisplay;
	}
	
	/**
	 * Whether this path is dashboard path
	 */
	public boolean isDashboardPath(String path) {
		// This is a substring test, so any title or path containing the dashboard file name
		// matches; null or empty gives false.
		if (TextUtils.isEmpty(path) || !path.contains("mercury_empty_dashboard")) {
			return false;
		}
		
		return true;
	}
	
	public void doSetFindIsUp(boolean isUp) {
		// Reflection errors are logged and swallowed, so a failed call simply has no effect.
		if (setFindIsUpMethod != null) {
			try {
				setFindIsUpMethod.invoke(this, isUp);
			} catch (IllegalArgumentException e) {
				AppUtils.log("doSetFindIsUp(): " + e.getMessage());
				return;
			} catch (IllegalAccessException e) {
				AppUtils.log("doSetFindIsUp(): " + e.getMessage());
				return;
			} catch (InvocationTargetException e) {
				AppUtils.log("doSetFindIsUp(): " + e.getMessage());
				return;
			}
		}
	}
	
	public boolean isHomePage() {
		return homePage;
	}
	
	/**
	 * Init settings. 
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void initSettings() {
        final WebSettings settings = getSettings();
        
        // check night model 
        if (AppSettings2.getInstance().isNightMode()) {
        	AppUtils.applyNightMode(this);
        	setBackgroundColor(0xff333333); // #333
        } else {
        	AppUtils.clearNightMode(this);
        	setBackgroundColor(0xffffffff); // #fff
        }
        
        settings.setJavaScriptEnabled(true);
        // This value is replaced at the end of the method by the image-block setting.
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        
        // On API 14 and later this layout choice is provisional, because the text-size block below
        // can replace it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        	settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        else
        	settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        
        settings.setUserAgentString(AppSettings2.getInstance().getUserAgent());
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Form data is saved only when both the form-data and remember-password settings are on;
        // the same pair drives setSavePassword below API 18.
        settings.setSaveFormData(AppSettings2.getInstance().isSaveFormDataEnabled() && AppSettings2.getInstance().isRememberPasswordsEnabled());
        // 4.2 or lower
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        	settings.setSavePassword(AppSettings2.getInstance().isSaveFormDataEnabled() && AppSettings2.getInstance().isRememberPasswordsEnabled());
        settings.setAppCacheEnabled(!AppSettings2.getInstance().isAppCacheDisabled());
        
        // CookieSyncManager.getInstance throws IllegalStateException unless createInstance was
        // called earlier, so that must happen before any CustomWebView is built. With cookies
        // disabled, pending cookies are synced once and then syncing stops.
        if (!AppSettings2.getInstance().isCookiesEnabled()) {
        	CookieSyncManager.getInstance().sync();
			CookieSyncManager.getInstance().stopSync();
		} else {
			CookieSyncManager.getInstance().startSync();
		}
        
        // Depends on loadMethods having run; without setPluginsEnabled this call does nothing.
        applyPluginSettings();
        
        settings.setGeolocationEnabled(AppSettings2.getInstance().isLocationEnabled());
        // WebView API 5
        settings.setGeolocationDatabasePath(getContext().getFilesDir().getPath());

        setLongClickable(true);
        setScrollbarFadingEnabled(true);
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        setDrawingCacheEnabled(true);
        // enable WebStorage
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        
        // 4.2 or lower
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        	settings.setRenderPriority(RenderPriority.HIGH);
        
        // block network images
        settings.setBlockNetworkImage(true);
        // enable built-in zoom
        settings.setBuiltInZoomControls(true);
        // can support zoom
        settings.setSupportZoom(true);
        // remove zoom control on Android 3.0 or lower
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB)
        	setZoomControlGone(this);
        else
        	settings.setDisplayZoomControls(false);
        // below Android 4.0
        if (Build.VERSION.SDK_INT < 14) {
        	// The text size index must be 0..4 or these array lookups throw. For example, index 3
        	// gives LARGER here, or 150% text zoom on newer versions.
        	TextSize[] sizes = { TextSize.SMALLEST, TextSize.SMALLER,
					TextSize.NORMAL, TextSize.LARGER, TextSize.LARGEST };
			settings.setTextSize(sizes[AppSettings2.getInstance().getTextSizeIndex()]);
        } else {
        	// Indexes 0 and 1 force NORMAL layout; higher indexes reuse the version-based choice
        	// made above.
        	if (AppSettings2.getInstance().getTextSizeIndex() < 2)
        		settings.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
        	else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        	else
        		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        	
        	int[] zoomPercents = { 50, 75, 100, 150, 200};
			settings.setTextZoom(zoomPercents[AppSettings2.getInstance().getTextSizeIndex()]);
        }
        
        // load images unless blocked in settings
        settings.setLoadsImagesAutomatically(!AppSettings2.getInstance().isImageBlocked());
	}
	
	/**
	 * Apply the plugin setting
	 */
	public void applyPluginSettings(){
		// Without setPluginsEnabled nothing is applied, and that includes the plugin state below.
		if(setPluginsEnabledMethod == null)
			return;
		
		WebSettings settings = getSettings();
		final boolean pluginsEnabled = AppSettings2.getInstance().isPluginsEnabled();
		
		try {
			setPluginsEnabledMethod.setAccessible(true);
			setPluginsEnabledMethod.invoke(settings, pluginsEnabled);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		// Below API 18 setPluginState is called directly; from then on it is called only through
		// the reflected method, and only if that was found.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			settings.setPluginState(pluginsEnabled ? PluginState.ON : PluginState.OFF);
		} else if(setPluginStateMethod != null){
			setPluginStateMethod.setAccessible(true);
			if(pluginsEnabled){
				try {
					setPluginStateMethod.invoke(settings, PluginState.ON);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}else{
				try {
					setPluginStateMethod.invoke(settings, PluginState.OFF);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void notifyTitleChanged(String title) {
		if(tabBarDataChangeListener != null)
			tabBarDataChangeListener.onTitleChanged(this, title);
	}
	
	public void startLoading() {
		loading = true;
	}
	public void finishLoading() {
		progress = 100;
		loading = false;
	}
	public boolean isLoading() {
		return loading;
	}
	
	public WebViewClient getCustomWebViewClient() {
		return customWebViewClient;
	}
	
	/**
	 * The last url loaded by WebView#loadUrl(), special urls excluded.
	 * This url may differ from {@link CustomWebView#getUrl()}.
	 * @see CustomWebView#loadUrl(String)
	 */
	public String getLoadedUrl() {
		return loadedUrl;
	}
	
	@Override
	public int getProgress() {
		return progress;
	}
	
	/**
	 * Exactly Url stored internal in WebView
	 */
	public String getStoreUrl() {
		// Returns the unfiltered WebView url, unlike getUrl.
		return super.getUrl();
	}
	
	public boolean getTabCloseableOnBar() {
		return tabCloseable;
	}
	
	/**
	 * Title stored in WebView, empty for the dashboard page
	 */
	@Override
	public String getTitle() {
		String title = super.getTitle();
		if (isDashboardPath(title))
			return "";
		return title;
	}
	
	
	/**
	 * @return the url of the WebView, or the last loaded url when a special url is shown.
	 */
	@Override
	public String getUrl() {
		// When the shown url is special, the last non-special loaded url is returned instead. If
		// that is also special, including null before any load, the result is "". For example,
		// after loading a page and then loading a javascript url marked linkified, getUrl still
		// returns the page's url.
		String url = super.getUrl();
		if(isSpecialUrl(url)) {
			if(isSpecialUrl(loadedUrl)) {
				return "";
			}
			return loadedUrl;
		}
		return url;
	}
	
	public WebChromeClient getWebChromeClient() {
		return webChromeClient;
	}
	
	public WebViewClient getWebViewClient() {
		return customWebViewClient;
	}
	
	public void doOnPause() {
		// Does nothing when onPause was not found; errors during the call are logged and ignored.
		if (pauseMethod != null){
			try {
				pauseMethod.invoke(this);
			} catch (IllegalArgumentException e) {
				AppUtils.log("doOnPause(): " + e.getMessage());
				return;
			} catch (IllegalAccessException e) {
				AppUtils.log("doOnPause(): " + e.getMessage());
				return;
			} catch (InvocationTargetException e) {
				AppUtils.log("doOnPause(): " + e.getMessage());
				return;
			}
		}
	}
	
	public void doOnResume() {
		if (resumeMethod != null){
			try {
				resumeMethod.invoke(this);
			} catch (IllegalArgumentException e) {
				AppUtils.log("doOnResume(): " + e.getMessage());
				return;
			} catch (IllegalAccessException e) {
				AppUtils.log("doOnResume(): " + e.getMessage());
				return;
			} catch (InvocationTargetException e) {
				AppUtils.log("doOnResume(): " + e.getMessage());
				return;
			}
		}
	}
	
	public void doNotifyFindDialogDismissed() {
		if (notifyFindDialogDismissedMethod != null){
			try {
				notifyFindDialogDismissedMethod.invoke(this);
			} catch (IllegalArgumentException e) {
				AppUtils.log("doNotifyFindDialogDismissed(): " + e.getMessage());
				return;
			} catch (IllegalAccessException e) {
				AppUtils.log("doNotifyFindDialogDismissed(): " + e.getMessage());
				return;
			} catch (InvocationTargetException e) {
				AppUtils.log("doNotifyFindDialogDismissed(): " + e.getMessage());
				return;
			}
		}
	}
	
	@Override
	public void loadUrl(String url) {
		// Special urls do not replace the loaded url
		if(!isSpecialUrl(url))
			loadedUrl = url;
		// loadedUrl is updated before the load starts, so getUrl can fall back to it at once;
		// empty and null urls count as special and never clear it.
		super.loadUrl(url);
	}
	
	public void setHomePage(boolean isHomePage) {
		this.homePage = isHomePage;
	}
	
	public void setProgress(int newProgress) {
		this.progress = newProgress;
	}
	
	public void setTabBarDataChangeListener(TabBarDataChangeListener listener){
		tabBarDataChangeListener = listener;
	}
	
	public void setTabCloseableOnBar(boolean isCloseable) {
		tabCloseable = isCloseable;
	}
	
	@Override
	public void setWebChromeClient(WebChromeClient client) {
		// Clients are kept so the getters here can return them; getWebViewClient and
		// getCustomWebViewClient read the same field.
		super.setWebChromeClient(client);
		webChromeClient = client;
	}
	@Override
	public void setWebViewClient(WebViewClient client) {
		super.setWebViewClient(client);
		customWebViewClient = client;
	}
	public void setWebViewDisplay(boolean webViewDisplay) {
		this.webViewDisplay = webViewDisplay;
	}
	
	/**
	 * Remove Zoom Control by replacing the WebView's zoom buttons controller
	 * with one whose controls are hidden.
	 */
	public void setZoomControlGone(View webView) {
		Class webViewClass = WebView.class;
		Field field;
		try {
			// Swaps WebView's private mZoomButtonsController field for a new controller whose zoom
			// controls are GONE. A missing field, or a target that is not a WebView, is printed
			// and ignored, which leaves the default controls.
			field = webViewClass.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					webView);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(webView, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	} 
}
