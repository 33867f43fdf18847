/*
 * Hosts three pop-up menus (overflow, function and plugin) in one full-size layer and routes their
 * item clicks to browser actions. init inflates the layout and keeps references to the menus and
 * the container, then detaches every child. Nothing shows until showMenu re-adds the container and
 * the chosen menu through getInitListener. showMenu and hideMenu drive a 250 ms ValueAnimator
 * whose value fades the container and is also passed to the menu's own update listener, while
 * currentType is the shared state that getCurrentMenu reads. Item clicks arrive in onItemClick,
 * which tells the menus apart by adapter class and then closes the panel, with or without
 * animation.
 */
package com.bravavo.mercury.ui.widget.popview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;

import com.bravavo.mercury.R;
import com.bravavo.mercury.analytics.UsageTracker;
import com.bravavo.mercury.external.wfm.ui.WFMActivity2;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.model.adapter.MenuListAdapter;
import com.bravavo.mercury.model.adapter.OverflowAdapter;
import com.bravavo.mercury.model.adapter.OverflowItem;
import com.bravavo.mercury.model.adapter.FunctionMenuAdapter;
import com.bravavo.mercury.model.menu.MenuModule;
import com.bravavo.mercury.ui.activities.AdBlockActivity;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.activities.DoodleActivity;
import com.bravavo.mercury.ui.activities.download.NewDownloadTaskActivity;
import com.bravavo.mercury.ui.activities.reading.gallery.GalleryActivity;
import com.bravavo.mercury.ui.activities.reading.gallery.SourceViewerActivity;
import com.bravavo.mercury.ui.widget.webview.AdBlockWebViewClient;
import com.bravavo.mercury.ui.widget.webview.ConnectivityChecker;
import com.bravavo.mercury.ui.widget.webview.CustomWebView;
import com.bravavo.mercury.utils.AppUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.Arrays;
import java.util.Set;

public class MenuPanel extends RelativeLayout implements OnClickListener,OnItemClickListener, PopMenuView{
	/**
	 * Each of these is also a View; the code casts them to View to add, remove, animate and lay
	 * them out.
	 */
	private PopMenuView overflowMenu, functionMenu, pluginMenu;
	private View menuContainer;
	/**
	 * Type of the open menu, or null when none is open; hideMenu clears it at once, even while its
	 * fade-out is still running.
	 */
	private PopMenuType currentType=null;
	private MainActivity mainActivity;
	/**
	 * Latest animated hide, kept so showMenu can stop it before building a new menu; it is not
	 * cleared when the fade finishes.
	 */
	private ValueAnimator fadeOut;
	@TargetApi(11)
	public MenuPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MenuPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MenuPanel(Context context) {
		super(context);
		init();
	}

	/**
	 * Returns a listener that puts the given views on hardware layers for the length of one
	 * animation and restores each view's earlier layer type at the end. Below API 11 it does
	 * nothing, and if the end fires without a start, viewCount stays 0 and nothing is restored.
	 */
	private Animator.AnimatorListener createLayerTypeListener(final View... views) {
		return new AnimatorListenerAdapter() {
			// Filled in onAnimationStart and matched to views by index.
			private int[] originalLayerTypes;
			private int viewCount;
			@Override
			public void onAnimationStart(Animator animation) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					viewCount = views.length;
					originalLayerTypes = new int[viewCount];
					for (int i = 0; i < viewCount; i++) {
						originalLayerTypes[i] = views[i].getLayerType();
						views[i].setLayerType(View.LAYER_TYPE_HARDWARE, null);
					}
				}
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					for (int i = 0; i < viewCount; i++) {
						views[i].setLayerType(originalLayerTypes[i], null);
					};
				}
			}
		};
	}
	
	/**
	 * Starts find-in-page only when a web view is current; otherwise it shows the no-web-view
	 * toast.
	 */
	private void handleDefaultAction(MainActivity activity) {
		if (!ConnectivityChecker.hasCurrentWebView()) {
			AppUtils.showToast(R.string.message_webview_null);
			
		} else {
			activity.startFindInPage();
		}
	}

	/**
	 * Runs the function-menu action for id and returns how the panel should close: true asks
	 * hideMenu for the animated fade, false hides it at once. Actions that launch another activity
	 * return false, while the toasts, reload and unknown ids return true. FIND_IN_PAGE returns
	 * false even when it only shows a toast.
	 */
	private boolean handleMenuItem(Integer id, final MainActivity activity) {
		switch (id) {
		case MenuEntry.AD_BLOCK:// 广告屏蔽;
			UsageTracker.trackAdBlock();
			if (!ConnectivityChecker.hasCurrentWebView()) {
        		AppUtils.showToast(R.string.message_webview_null);
        		return true;
        	}
   			final CustomWebView view = ConnectivityChecker.getCurrentWebView(); 
		    // The cast requires the current web view's client to be an AdBlockWebViewClient.
		    AdBlockWebViewClient adWebViewClient = (AdBlockWebViewClient) view.getCustomWebViewClient();
		    Set<String> blockedAds =  adWebViewClient.getBlockedAds(view.getUrl());
		    // A null set is passed on as a null extra, not as an empty array.
		    String[] ads =blockedAds==null?null: blockedAds.toArray(new String[blockedAds.size()]);
			// Request code 17476 is matched in handleActivityResult, which refreshes the blocked
			// ads when the result is 22.
			activity.startActivityForResult(new Intent(activity, AdBlockActivity.class).putExtra("extra:ads", ads),
					17476);
			return false;
		case MenuEntry.RELOAD:
			if (!ConnectivityChecker.hasCurrentWebView()) {
				AppUtils.showToast(R.string.message_webview_null);
				return true;
			}
			AppUtils.reloadTab(ConnectivityChecker.getCurrentTab());
			return true;
		case MenuEntry.OPEN_WITH:
			if (!ConnectivityChecker.hasCurrentWebView()) {
				AppUtils.showToast(R.string.message_webview_null);
				return true;
			}
			AppUtils.openForTab(activity, ConnectivityChecker.getCurrentTab());
			break;
		case MenuEntry.FIND_IN_PAGE:
			handleDefaultAction(activity);
			break;
		case MenuEntry.NEW_DOWNLOAD:// 下载;
			UsageTracker.trackNewDownload();
			activity.startActivity(new Intent(activity, NewDownloadTaskActivity.class));
			break;
		case MenuEntry.VIEW_SOURCE:// 查看源码;
			if (!ConnectivityChecker.hasCurrentWebView()) {
				AppUtils.showToast(R.string.message_webview_null);
				return true;
			}
			activity.startActivity(new Intent(activity, SourceViewerActivity.class));
			break;
		case MenuEntry.SCREENSHOT:// 截图;

			// The stored count grows only up to 5 and is tracked on the first and fifth press,
			// before the web-view check. For example, a stored 4 becomes 5 and is saved and
			// tracked; after that each press computes 6, which is neither saved nor tracked.
			final AppSettings2 mySettings=AppSettings2.getInstance();
			int clickTimes=mySettings.getScreenshotClickCount();
			clickTimes+=1;
			if (clickTimes<=5) mySettings.setScreenshotClickCount(clickTimes);
			if(clickTimes==1 || clickTimes==5){
				UsageTracker.trackScreenshot(clickTimes);
			}
			if (!ConnectivityChecker.hasCurrentWebView()) {
				AppUtils.showToast(R.string.message_webview_null);
				return true;
			}
			// captureThumbnail returns a cache key for the image, which DoodleActivity receives
			// through extra:cache_key; an empty key means the capture failed.
			final String cacheKey = activity.captureThumbnail(false);
			if (TextUtils.isEmpty(cacheKey)) {
				AppUtils.showToast(R.string.screenshot_failed);
				return true;
			}
			
			activity.startActivity(new Intent(activity, DoodleActivity.class).putExtra("extra:cache_key", cacheKey));
			break;
		case MenuEntry.GALLERY:
			if (!ConnectivityChecker.hasCurrentWebView()) {
				AppUtils.showToast(R.string.message_webview_null);
				return true;
			}
			UsageTracker.trackGallery();
			activity.startActivity(new Intent(activity, GalleryActivity.class));
			break;
		case MenuEntry.WIFI_TRANSFER:
			UsageTracker.trackWfmOpened();
			activity.startActivity(new Intent(activity, WFMActivity2.class));
			break;
		default:
			return true;
		}
		return false;
	}

	/**
	 * The child references must be taken before removeAllViews, because findViewById cannot reach
	 * detached views afterwards. The menus and the container then exist only as detached
	 * references until they are shown. The context must be a MainActivity or the cast throws.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.menu_panel, this, true);
		mainActivity = (MainActivity) getContext();
		overflowMenu = (PopMenuView) findViewById(R.id.popmenu_overflow);
		functionMenu = (PopMenuView) findViewById(R.id.popmenu_function);
		pluginMenu = (PopMenuView) findViewById(R.id.popmenu_plugin);
		menuContainer=findViewById(R.id.popmenu_container);
		removeAllViews();
		setOnClickListener(this);
		// Routes item clicks from all three menus to this panel's onItemClick.
		setOnItemClickListener(this);
	}

	/**
	 * Maps currentType to its menu; returns null when no menu is open.
	 */
	private PopMenuView getCurrentMenu() {
		if (currentType==null) return null;
		switch (currentType) {
		case POP_OVERFLOW:
			return overflowMenu;
		case POP_FUNCTION:
			return functionMenu;
		case POP_PLUGIN:
			return pluginMenu;
		default:
			return null;
		}
	}

	/**
	 * Forwards to the open menu only; with nothing open it does nothing.
	 */
	@Override
	public void bindItemListener() {
		PopMenuView currentPopMenu = getCurrentMenu();
		if (currentPopMenu != null) {
			currentPopMenu.bindItemListener();
		}
	}

	/**
	 * Toggles: asking for the type that is already open closes it with animation. Otherwise the
	 * old menu is hidden without animation before currentType is set, so the dismiss callback
	 * hears the old type, not the new one.
	 */
	public void showMenu(PopMenuType type) {
		if (currentType == type) {
			hideMenu(true);
			return;
		}
		// A fade still running or another open menu is ended first, which detaches the views.
		if (fadeOut != null) fadeOut.cancel();
		hideMenu(false);
		currentType = type;
		PopMenuView currentPopMenu = getCurrentMenu();
		if (currentPopMenu != null) {
			// No animation on API 10: show the menu right away
			if (Build.VERSION.SDK_INT==Build.VERSION_CODES.GINGERBREAD_MR1) {
				// On this path the menu's start runs before the panel's, the reverse of the
				// listener order on the animated path.
				currentPopMenu.getInitListener().onAnimationStart(null);
				getInitListener().onAnimationStart(null);
				return;
			}
			// Animates from 0 to 1 over 250 ms. The panel's update listener sets the container's
			// alpha and the menu's listener applies its own effect, such as OverflowMenu's scale;
			// the init listeners attach the views when the animation starts.
			ValueAnimator va = ValueAnimator.ofFloat(0, 1);
			va.addListener(createLayerTypeListener(new View[]{menuContainer,(View) currentPopMenu}));
			va.addListener(getInitListener());
			va.addListener(currentPopMenu.getInitListener());
			
			va.addUpdateListener(getUpdateListener());
			va.addUpdateListener(currentPopMenu.getUpdateListener());
			
			va.setInterpolator(new AccelerateDecelerateInterpolator());
			va.setDuration(250);
			va.start();
		}
	};

	/**
	 * Closes the open menu; with nothing open it only clears currentType. The dismiss callback
	 * hears the closing type first. Without animation, or on API 10, the finish listener runs at
	 * once; otherwise a fade from 1 to 0 runs the same finish at its end.
	 */
	public void hideMenu(boolean animation) {
		PopMenuView currentPopMenu = getCurrentMenu();
		if (currentPopMenu != null) {
			if (dismissCallback!=null) {
				dismissCallback.onDismiss(currentType);
			}
			if (!animation||Build.VERSION.SDK_INT==Build.VERSION_CODES.GINGERBREAD_MR1) {
				getFinishListener().onAnimationEnd(null);
			}else {
				ValueAnimator va = ValueAnimator.ofFloat(1, 0);
				va.addListener(createLayerTypeListener(new View[]{menuContainer,(View) currentPopMenu}));
				va.addListener(getFinishListener());
				va.addUpdateListener(getUpdateListener());
				va.addUpdateListener(currentPopMenu.getUpdateListener());
				va.setInterpolator(new AccelerateDecelerateInterpolator());
				va.setDuration(250);
				va.start();				
				fadeOut = va;
			}
		}
		// Cleared at once, so a showMenu call during the fade opens a new menu instead of toggling
		// the fading one.
		currentType=null;
	}

	/**
	 * In fullscreen the offset becomes the panel's top padding. Otherwise it becomes the top
	 * margin of each of the three menus, which keep their layout params while detached, so the
	 * margin applies the next time they are added.
	 */
	public void setTopOffset(boolean fullscreen, int offset) {
		if (fullscreen) {
			setPadding(getPaddingLeft(), offset, getPaddingRight(), getPaddingBottom());
		} else {
			for (PopMenuView popMenuView : Arrays.asList(overflowMenu, functionMenu, pluginMenu)) {
				View view = (View) popMenuView;
				// LayoutParams here resolves to RelativeLayout.LayoutParams, which the menus got
				// when they were inflated into this layout.
				LayoutParams lp = (LayoutParams) view.getLayoutParams();
				lp.setMargins(lp.leftMargin, offset, lp.rightMargin, lp.bottomMargin);
				view.setLayoutParams(lp);
			}
		}
	}

	/**
	 * Returns true when the result belongs to this panel. Request 13107 rebinds the open menu's
	 * item listener, and request 17476 with result 22 refreshes the blocked ads of the current
	 * page. Other results of 17476 are reported as unhandled.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 13107) {
			bindItemListener();
			return true;
		}
		if (requestCode == 17476) {
			if (resultCode == 22) {
				CustomWebView view = ConnectivityChecker.getCurrentWebView();
				if (view != null) {
					AdBlockWebViewClient  adWebViewClient = (AdBlockWebViewClient) view.getCustomWebViewClient();
					adWebViewClient.refreshBlockedAds(view.getUrl());
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a new end listener that detaches every child and hides the panel; the views come
	 * back only through getInitListener.
	 */
	public Animator.AnimatorListener getFinishListener() {
		return new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				removeAllViews();
				setVisibility(View.GONE);
			}
		};
	}

	@Override
	public Animator.AnimatorListener getInitListener() {
		return new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				setVisibility(View.VISIBLE);
				addView(menuContainer);
				PopMenuView currentPopMenu = getCurrentMenu();
				if (currentPopMenu == null)
					return;
				try {
					if (!(currentPopMenu instanceof View))
						return;
					if (indexOfChild((View) currentPopMenu) != -1)
						removeView((View) currentPopMenu);
					if (currentPopMenu==null) return;
					addView((View) currentPopMenu);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public ValueAnimator.AnimatorUpdateListener getUpdateListener() {
		return new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float alpha = (Float) valueAnimator.getAnimatedValue();
				ViewHelper.setAlpha(menuContainer, alpha);
			}
		};
	}

	@Override
	public void onClick(View v) {
		hideMenu(true);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(!(getContext() instanceof MainActivity)) return;
		
		Adapter adapter = parent.getAdapter();
		// Overflow items are keyed by their title resource. Forward only expands the adapter and
		// keeps the menu open. Every other item collapses the adapter, fades the panel out and is
		// tracked, with key left null for titles not listed.
		if (adapter instanceof OverflowAdapter) {
			OverflowAdapter overflowAdapter = (OverflowAdapter) adapter;
			OverflowItem overflowItem = overflowAdapter.getMenuItem(position);
			
			MenuModule.Key key = null;
			switch (overflowItem.getTitleRes()) {
			case R.string.add_to_speeddial:
				key=MenuModule.Key.add_to_speed_dial;
				MenuModule.handleMenu(mainActivity, key.getName());
				break;
			case R.string.forward:
				overflowAdapter.setExpanded(true);
				parent.setSelection(position);
				return;
			case R.string.save_web_page:
				key=MenuModule.Key.save_web_page;
				MenuModule.handleMenu(mainActivity, key.getName());
				break;
		 	case R.string.send_link:
				key=MenuModule.Key.send_link;
				MenuModule.handleMenu(mainActivity, key.getName());
				break;
			case R.string.copy_url:
				key=MenuModule.Key.copy_link;
				MenuModule.handleMenu(mainActivity, key.getName());
				break;
			case R.string.add_to_reading_list:
				key=MenuModule.Key.add_to_reading_list;
				MenuModule.handleMenu(mainActivity, key.getName());
				break;
			case R.string.add_to_bookmark:
				key=MenuModule.Key.add_to_bookmark;
				MenuModule.handleMenu(mainActivity, key.getName());
				break;
			case R.string.set_as_homepage:
				key=MenuModule.Key.set_as_home_page;
				MenuModule.handleMenu(mainActivity, key.getName());
				break;
			default:
				break;
			}
			overflowAdapter.setExpanded(false);
			hideMenu(true);
			UsageTracker.trackOverflowAction(key);
			return;
		}
		if (adapter instanceof MenuListAdapter) {
			MenuListAdapter menuListAdapter = (MenuListAdapter) parent.getAdapter();
			// Each item string must be a MenuModule.Key name, since valueOf throws otherwise, and
			// handleMenu has already run by then.
			String value=(String)menuListAdapter.getItem(position);
			AppUtils.debugLog("==== value ==== "+value);
			
			MenuModule.handleMenu((MainActivity) getContext(),value);
			MenuModule.Key key=MenuModule.Key.valueOf(value);
			// The listed keys close the panel at once; all other keys fade it out.
			switch (key) {
			case files:
			case share:
			case exit:
			case settings:
			case reading_list:
			case send_link:
			case share_web_page:
			case theme_skin:
				hideMenu(false);
				break;
			default:
				hideMenu(true);
				break;
			}
			return;
		}
		if (adapter instanceof FunctionMenuAdapter) {
			FunctionMenuAdapter fAdapter = (FunctionMenuAdapter) adapter;
			MenuEntry item = (MenuEntry)fAdapter.getItem(position);
			// handleMenuItem's result chooses between an animated and an immediate hide.
			hideMenu(handleMenuItem(item.getId(), mainActivity));
			return;
		}
	}
	
	/**
	 * Optional; hideMenu tells it which type is closing before the views are removed.
	 */
	private DismissCallback dismissCallback;
	
	public void setDismissCallback(DismissCallback callback) {
		this.dismissCallback = callback;
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		PopMenuView[] menus = new PopMenuView[]{overflowMenu,functionMenu,pluginMenu};
		for (PopMenuView popMenuView : Arrays.asList(menus)) {
			popMenuView.setOnItemClickListener(itemClickListener);
		}
	}
}
