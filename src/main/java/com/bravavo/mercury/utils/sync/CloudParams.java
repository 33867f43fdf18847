/*
 * Fetches a "purify" value from the cloud locale-list endpoint and decides from a locale-list JSON
 * string whether the device's default country is covered. fetchPurifyList returns an empty string
 * when the user is not logged in, when the response has no "purify" key, or when anything fails.
 * It blocks its calling thread until Volley delivers the response. isLocaleAllowed accepts an
 * empty list for exactly the China and US locales and otherwise defers to isLocaleSupported, which
 * reads the "saturation" and "locale" fields.
 */
package com.bravavo.mercury.utils.sync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.bravavo.mercury.utils.AppUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class CloudParams {
	public static String fetchPurifyList(Context context, RequestQueue queue) {
		String purifyList = "";
		if (!CloudApi.isLoggedIn()) {
			return purifyList;
		}
		// The same future is both the success listener and the error listener, so get() below
		// either returns the response body or throws when Volley reports an error.
		RequestFuture<String> future = RequestFuture.newFuture();
		String url = String.format("%s?accessToken=%s&appId=%s&locale=%s",
				ApiUrls.LOCALE_LIST_URL, CloudApi.getAccessToken(), CloudApi.getAppId(),
				Locale.getDefault().getCountry());
		AppUtils.log("getLocaleListSync--->" + ApiUrls.LOCALE_LIST_URL);
		queue.add(new StringRequest(url, future, future) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept",
						"text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
				return headers;
			}
		});

		try {
			// get() waits with no timeout until Volley delivers a result. A body that is not a
			// JSON object throws JSONException, which the generic catch turns into the empty
			// result.
			JSONObject response = new JSONObject(future.get());
			if (!response.has("purify")) {
				return purifyList;
			}
			purifyList = response.getString("purify");
		} catch (InterruptedException e) {
			e.printStackTrace();
			// get() clears the thread's interrupt flag when it throws, so it is set again here for
			// callers further up the stack to see.
			Thread.currentThread().interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return purifyList;
	}

	public static boolean isLocaleSupported(String localeList) {
		Locale defaultLocale = Locale.getDefault();
		String country = defaultLocale.getCountry();
		AppUtils.log("Cloud params--->country:" + country);
		// An empty country, as with a locale that carries only a language, skips all parsing and
		// ends in false.
		if (!TextUtils.isEmpty(country)) {
			AppUtils.log("Cloud params--->country:" + country + "   localeList: "
					+ localeList);
			if (TextUtils.isEmpty(localeList)) {
				return false;
			}
			JSONObject response;
			try {
				response = new JSONObject(localeList);
				String status;
				if (!response.has("saturation")) {
					return false;
				}
				status = response.getString("saturation");
				// A saturation of "1" accepts every country, "0" hands the decision to the locale
				// string, and any other value, or a missing key, rejects.
				if ("1".equalsIgnoreCase(status)) {
					// all
					return true;
				}
				if (!"0".equalsIgnoreCase(status)) {
					return false;
				}
				if (!response.has("locale")) {
					return false;
				}
				String locale = response.getString("locale");
				AppUtils.log("Cloud params--->localeString:" + locale);
				// This is a substring test on upper-cased text. For example, country "us" becomes
				// "US", which is found in a locale string "cn,us" once that is upper-cased to
				// "CN,US".
				if (locale.toUpperCase(defaultLocale).contains(
						country.toUpperCase(defaultLocale))) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static boolean isLocaleAllowed(String localeList) {
		Locale defaultLocale = Locale.getDefault();
		// Locale.equals needs both language and country to match. So zh_CN and en_US pass with an
		// empty list, while en_GB, or zh with no country, fall through to isLocaleSupported, which
		// returns false for an empty list.
		if (TextUtils.isEmpty(localeList)
				&& (defaultLocale.equals(Locale.CHINA) || defaultLocale
						.equals(Locale.US))) {
			return true;
		}
		return isLocaleSupported(localeList);
	}
}
