/*
 * Builds and serves the browser's configurable menu. A singleton holds the default key order and a
 * name-to-MenuItem map, both built once from MenuDefaults. The user's chosen order and selection
 * are read from and written to AppSettings2, and defaults apply when nothing is stored.
 * getStateMenus overlays items whose look depends on the current image-blocking, private and night
 * settings. handleMenu turns a key string back into a Key, runs the matching MenuProvider or
 * WebViewManager action, and reports the selection to UsageTracker.
 */
package com.bravavo.mercury.model.menu;

import com.bravavo.mercury.graphics.IconSpec;
import com.bravavo.mercury.analytics.UsageTracker;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.settings.MenuDefaults;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.widget.webview.WebViewHelper;
import com.bravavo.mercury.ui.widget.webview.WebViewManager;
import com.bravavo.mercury.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuModule {
	
	private List<String> mKeyList;
	private Map<String, MenuItem> mMenus;
	
	/**
	 * Created on the first getInstance call; the constructor runs init, so the default lists are
	 * built once per instance.
	 */
	private static MenuModule mInstance;
	
	private MenuModule() {
		init();
	}

	/**
	 * The first call builds the instance and its defaults; later calls return the same object.
	 */
	public static MenuModule getInstance() {
		if(mInstance == null)
			mInstance = new MenuModule();
		return mInstance;
	}
	
	/**
	 * Key.valueOf matches enum constant identifiers, so an unknown string throws
	 * IllegalArgumentException. Page-related actions (bookmark, reading list, speed dial, share,
	 * copy, save, send, set as home) run only when WebViewHelper reports a web page; otherwise
	 * they show the same toast resource. EMPTY and share_web_page reach the default branch and do
	 * nothing.
	 */
	public static void handleInnerMenu(MainActivity activity, String key) {
		Key k = Key.valueOf(key);
		switch (k) {
		case add_to_reading_list:
			// 增加到阅读列表
			if (WebViewHelper.isWebPage())
				MenuProvider.addToReadingList(activity);
			else
				AppUtils.showToast(2131165713);
			break;
			
		case files:
			// 打开文件管理
			MenuProvider.openFileManager(activity);
			break;
			
		case share:
			// 分享当前页面
			if (WebViewHelper.isWebPage())
				MenuProvider.share(activity);
			else
				AppUtils.showToast(2131165713);
			break;
			
		case user_agent:
			// 选择用户代理
			MenuProvider.chooseUserAgent(activity);
			break;
			
		case home:
			// 跳转到首页
			WebViewManager.getInstance().goHome();
			break;
			
		case private_mode:
			// 切换私有模式
			MenuProvider.switchPrivateMode(activity);
			// Private mode gets its own tracking event, on top of the general selection event sent
			// by handleMenu.
			UsageTracker.onPrivateModeSwitched();
			break;
			
		case exit:
			// 退出浏览器
			MenuProvider.exitApp(activity);
			break;
			
		case settings:
			// 打开设置项
			MenuProvider.openPreferences(activity);
			break;
			
		case night:
			// 切换白天夜间模式
			MenuProvider.switchDayNightMode(activity);
			break;
			
		case lock_rotation:
			// 切换屏幕方向
			MenuProvider.switchScreenOrientation(activity);
			break;
			
		case font_size:
			// 选择字体大小
			MenuProvider.chooseWebTextSize(activity);
			break;
			
		case brightness:
			// 显示亮度设置
			MenuProvider.showBrightnessSetting(activity);
			break;
			
		case no_image:
			// 切换无图模式
			MenuProvider.switchNoImageMode(activity);
			break;
			
		case add_to_bookmark:
			// 添加到书签
			if (WebViewHelper.isWebPage())
				MenuProvider.addToBookmarks(activity);
			else
				AppUtils.showToast(2131165713);
			break;
			
		case add_to_speed_dial:
			// 添加到快速访问
			if (WebViewHelper.isWebPage())
				MenuProvider.addToSpeedDial(activity);
			else
				AppUtils.showToast(2131165713);
			break;
			
		case copy_link:
			// 复制链接
			if (WebViewHelper.isWebPage())
				MenuProvider.copyLink(activity);
			else
				AppUtils.showToast(2131165713);
			break;
			
		case reading_list:
			// 打开阅读列表
			MenuProvider.readingList(activity);
			break;
			
		case save_web_page:
			// 保存网页
			if (WebViewHelper.isWebPage())
				MenuProvider.saveWebPage(activity);
			else
				AppUtils.showToast(2131165713);
			break;
			
		case send_link:
			// 发送链接
			if (WebViewHelper.isWebPage())
				MenuProvider.sendLink(activity);
			else
				AppUtils.showToast(2131165713);
			break;
			
		case set_as_home_page:
			// 设置成首页
			if (WebViewHelper.isWebPage())
				MenuProvider.setAsHomePage(activity);
			else
				AppUtils.showToast(2131165713);
			break;
			
		case theme_skin:
			// 打开主题选择
			MenuProvider.startThemeSkin(activity);
			break;
			
		default:
			break;
		}
	}
	
	public static void handleMenu(MainActivity activity, String key) {
		// Parsing here means an unknown key throws before any action runs or any event is tracked;
		// handleInnerMenu parses the same string again.
		Key k = Key.valueOf(key);
		// 处理菜单逻辑
		handleInnerMenu(activity, key);
		// Tracked after the action for every valid key, including page actions that only showed
		// the toast.
		UsageTracker.onMenuSelected(k);
	}
	
	public List<String> getDefaultOrderKeyList() {
		// Returns a copy, so callers can reorder it without changing the default order held in
		// mKeyList.
		return new ArrayList<String>(mKeyList);
	}
	
	public List<String> getDefaultSelectKeyList() {
		List<String> selectKeys = new ArrayList<String>();
		// Builds a new list on each call, converting each default Key to its stored string name.
		List<Key> keys = MenuDefaults.DEFAULT_SELECT_KEYS;
		for(Key key : keys) {
			selectKeys.add(key.getName());
		}
		return selectKeys;
	}
	
	private void init() {
		mKeyList = new ArrayList<String>();
		mMenus = new HashMap<String, MenuItem>();
		// One loop fills both collections, so the default order and the map share the same keys; a
		// Key missing from DEFAULT_ORDER_KEYS has no map entry.
		for(Key key : MenuDefaults.DEFAULT_ORDER_KEYS) {
			mKeyList.add(key.getName());
			mMenus.put(key.getName(), key.getMenuItem());
		}
	}
	
	/**
	 * Returns the held map itself, not a copy, so changes made through it appear in later getMenus
	 * and getStateMenus results.
	 */
	public Map<String, MenuItem> getMenus() {
		return mMenus;
	}
	
	public List<String> getOrderKeyList() {
		List<String> keyList = AppSettings2.getInstance().getOrderKeyList();
		// A null from settings means no order was stored, so the default order applies.
		if(keyList == null)
			keyList = getDefaultOrderKeyList();
		return keyList;
	}
	
	/**
	 * There are three outcomes: stored null gives the default selection; a stored list holding
	 * only "" gives null, meaning none selected; anything else is returned as stored. Callers must
	 * therefore handle a null result.
	 */
	public List<String> getSelectKeyList() {
		List<String> keyList = AppSettings2.getInstance().getSelectKeyList();
		if(keyList == null) {
			keyList = getDefaultSelectKeyList();
		} else {
			// 只有一个空串时表示没有选中任何菜单
			if(keyList.size() == 1 && "".equals(keyList.get(0))) {
				keyList = null;
			}
		}
		return keyList;
	}

	public Map<String, MenuItem> getStateMenus() {
		// Works on a copy so the state overrides below never alter mMenus.
		Map<String, MenuItem> menus = new HashMap<String, MenuItem>(mMenus);
		AppSettings2 prefs = AppSettings2.getInstance();
		
		// The replacement keeps Key.no_image's label id but uses a two-argument IconSpec; when
		// blocking is off, the default entry copied from mMenus stays.
		if(prefs.isImageBlocked()) {
			MenuItem noImageItem = new MenuItem(2131165794, 
					new IconSpec(2130838108, 2131558727));
			menus.put(Key.no_image.getName(), noImageItem);
		}
		
		if(prefs.isPrivateMode()) {
			MenuItem privateModeItem = new MenuItem(2131165791, 
					new IconSpec(2130838113, 2131558727));
			menus.put(Key.private_mode.getName(), privateModeItem);
		}
		
		// The night entry is always replaced. When night mode is on it gets icon 2130838094; when
		// off it gets 2130838107, the same icon as Key.night's default.
		MenuItem nightModeItem;
		if(prefs.isNightMode()) {
			nightModeItem = new MenuItem(2131165796, 
					new IconSpec(2130838094));
			
		} else {
			nightModeItem = new MenuItem(2131165796, 
					new IconSpec(2130838107));
		}
		menus.put(Key.night.getName(), nightModeItem);
		
		return menus;
	}
	
	/**
	 * The list is stored as given; getOrderKeyList returns it in place of the defaults once it is
	 * non-null.
	 */
	public void setOrderKeyList(List<String> keyList) {
		AppSettings2.getInstance().setOrderKeyList(keyList);
	}
	
	/**
	 * To record that nothing is selected, pass a list holding one empty string; getSelectKeyList
	 * turns that back into null.
	 */
	public void setSelectKeyList(List<String> keyList) {
		AppSettings2.getInstance().setSelectKeyList(keyList);
	}
	
	public enum Key {
		/**
		 * EMPTY's name "empty" differs from its constant identifier, so handleMenu's valueOf
		 * throws for it. Every other constant's name matches its identifier. EMPTY shares its
		 * label and icon ids with files.
		 */
		EMPTY("empty", new MenuItem(2131165789, 
				new IconSpec(2130838097))),
		files("files", new MenuItem(2131165789,
				new IconSpec(2130838097))),
		share("share", new MenuItem(2131165792, 
				new IconSpec(2130838134))),
		user_agent("user_agent", new MenuItem(2131165793,
				new IconSpec(2130838137))),
		home("home", new MenuItem(2131165790,
				new IconSpec(2130838099))),
		private_mode("private_mode", new MenuItem(2131165791,
				new IconSpec(2130838113))),
		exit("exit", new MenuItem(2131165788,
				new IconSpec(2130838096))),
		settings("settings", new MenuItem(2131165799,
				new IconSpec(2130838127))),
		night("night", new MenuItem(2131165796,
				new IconSpec(2130838107))),
		lock_rotation("lock_rotation", new MenuItem(2131165798,
				new IconSpec(2130838105))),
		font_size("font_size", new MenuItem(2131165797,
				new IconSpec(2130838098))),
		brightness("brightness", new MenuItem(2131165795,
				new IconSpec(2130838091))),
		no_image("no_image", new MenuItem(2131165794,
				new IconSpec(2130838108))),
		add_to_bookmark("add_to_bookmark", new MenuItem(2131165782,
				new IconSpec(2130838084))),
		add_to_reading_list("add_to_reading_list", new MenuItem(2131165781,
				new IconSpec(2130838086))),
		add_to_speed_dial("add_to_speed_dial", new MenuItem(2131165783,
				new IconSpec(2130838088))),
		copy_link("copy_link", new MenuItem(2131165692,
				new IconSpec(2130838092))),
		reading_list("reading_list", new MenuItem(2131165777,
				new IconSpec(2130838114))),
		save_web_page("save_web_page", new MenuItem(2131165785,
				new IconSpec(2130838121))),
		send_link("send_link", new MenuItem(2131165780,
				new IconSpec(2130838123))),
		set_as_home_page("set_as_home_page", new MenuItem(2131165786,
				new IconSpec(2130838125))),
		theme_skin("theme_skin", new MenuItem(2131165787,
				new IconSpec(2130838136))),
		/**
		 * Carries no MenuItem, so getMenuItem returns null for it, and init would store null if
		 * this key were among the default order keys.
		 */
		share_web_page("share_web_page", null),;
		
		private MenuItem mMenuItem;
		/**
		 * The string stored in settings lists and used as the key in the menu maps.
		 */
		private String mName;
		
		Key(String name, MenuItem item) {
			mName = name;
			mMenuItem = item;
		}

		public MenuItem getMenuItem() {
			return mMenuItem;
		}
		
		public String getName() {
			return mName;
		}
	}

}
