/*
 * Pages through the user's Pocket list and stores each item as a reading-list record with its
 * metadata. fetchPocketPage asks PocketApi for the page described by the query. On a response, a
 * new thread parses and saves that page's items, advances the query offset by the number received
 * and requests the next page, repeating until a page comes back empty. An empty page marks
 * PocketSyncStatus finished, clears the stored last-sync value and stops syncing, while a network
 * error only stops syncing. The same PocketQuery object is mutated and reused for every page of
 * one run.
 */
package com.bravavo.mercury.utils.sync;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.bravavo.mercury.model.items.ReadingListItem;
import com.bravavo.mercury.model.items.ReadingListMeta;
import com.bravavo.mercury.model.items.ReadingListRecord;
import com.bravavo.mercury.utils.AppUtils;
import com.bravavo.mercury.utils.CacheKeyUtils;
import com.bravavo.mercury.utils.data.CursorUtils;
import com.bravavo.mercury.utils.data.MetadataUtils;
import com.bravavo.mercury.utils.data.PocketSyncStatus;
import com.bravavo.social.common.JsonResponseCallback;
import com.bravavo.social.common.prefs.PocketPreferences;
import com.bravavo.social.pocket.PocketApi;
import com.bravavo.social.pocket.PocketItem;
import com.bravavo.social.pocket.PocketQuery;

import java.util.ArrayList;

import org.json.JSONObject;

public class PocketListSync {

	public static void syncPocketList(Context context,RequestQueue requestQueue,PocketQuery pocketPage){
		fetchPocketPage(context, requestQueue, pocketPage);
	}

	/**
	 * Items replace rather than merge. A record found under the same id, which convertPocketItem
	 * derives from the URL, is deleted before the new one is inserted, and the metadata is saved
	 * afterwards. SyncNotifier is told after each of these steps, so one item can raise up to
	 * three notifications.
	 */
	public static void saveItems(final Context context,ArrayList<PocketItem> items){
		CursorUtils cursorUtil = CursorUtils.getInstance();
		if(items == null || items.size() <= 0){
			return;
		}
		for (PocketItem item : items) {
			ReadingListItem bookmark = convertPocketItem(context, item);
			ReadingListRecord existing = cursorUtil.findById(context, bookmark.getItemId());
			if (existing != null) {
				cursorUtil.delete(context, existing);
				SyncNotifier.notifyChanged();
			}
			cursorUtil.insert(context, bookmark);
			SyncNotifier.notifyChanged();

			MetadataUtils.save(context, bookmark.getMetadata());
			SyncNotifier.notifyChanged();
		}
	}
	
	/**
	 * The id comes from hashing the URL, which lets saveItems find an earlier copy of the same
	 * link. Status 1 sets type 1, status 2 sets pocket status 9, and any other status leaves both
	 * at 0. Favorite is 1 only for the exact string "1".
	 */
	public static ReadingListItem convertPocketItem(Context context,PocketItem item) {

		ReadingListItem bookmark = new ReadingListItem(context);
		long created = 0;
		String bookmarkId = CacheKeyUtils.hash(item.getUrl());
		bookmark.setItemId(bookmarkId);
		bookmark.setUrl(item.getUrl());
		int status = item.getStatus();
		int pocketStatus = 0;
		int type = 0;
		
		if (status == 1) {
			type = 1;
		}
		else if (status == 2) {
			pocketStatus = 9;
		}
		bookmark.setType(type);
		bookmark.setPocketStatus(pocketStatus);
		try {
			// Pocket gives seconds, so the value is scaled to milliseconds: "1500000000" becomes
			// 1500000000000. An unparsable value leaves both times unset instead of failing the
			// conversion.
			created = Long.parseLong(item.getTimeAdded()) * 1000;
			bookmark.setUpdateTime(created);
			bookmark.setCreateTime(created);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		int favorite = 0;
		if ("1".equals(item.getFavorite())) {
			favorite = 1;
		}
		bookmark.setFavorite(favorite);
		bookmark.setTitle(item.getTitle());
		bookmark.setExcerpt(item.getExcerpt());
		ReadingListMeta metaData = new ReadingListMeta(context);
		metaData.setItemId(bookmark.getItemId());
		metaData.setExcerpt(bookmark.getExcerpt());
		metaData.setResolvedUrl(item.getResolvedUrl());
		metaData.setImageUrl(item.getImageUrl());
		metaData.setWordCount(item.getWordCount());
		bookmark.setMetadata(metaData);
		return bookmark;
	}

	public static void fetchPocketPage(final Context context, final RequestQueue requestQueue, final PocketQuery pocketPage) {
		PocketApi.fetchList(context, requestQueue, pocketPage, new JsonResponseCallback() {

			@Override
			public void onResponse(JSONObject object) {
				handleResponse(object);
			}

			public void handleResponse(final JSONObject object) {
				AppUtils.log("===== ZcloudPocketListUtils object ======Object null");
				if(null == object){
					return;
				}

				AppUtils.log("===== ZcloudPocketListUtils object ======" + object.toString());
				// Parsing and database writes run on a new thread for each page, off the thread
				// that delivered the response. Each page's thread starts the request for the page
				// after it.
				new Thread(new Runnable() {

					@Override
					public void run() {
						ArrayList<PocketItem> pocketItems = PocketApi.parseItems(context, object);
						if(pocketItems.size() <= 0){
							PocketSyncStatus.getInstance().markFinished();
							PocketPreferences.setLastSync(context, "");
							PocketSyncStatus.getInstance().stopSyncing();
							return;
						}
						saveItems(context, pocketItems);
						// The offset advances by the count actually received. For example, offset
						// 0 with 30 items becomes 30 for the next request, so no item is skipped
						// or fetched twice while the list stays unchanged.
						pocketPage.setOffset(pocketPage.getOffset() + pocketItems.size());
						fetchPocketPage(context, requestQueue, pocketPage);
					}
				}).start();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if(error != null){
					AppUtils.log("===== ZcloudPocketListUtils onErrorResponse ======" + error.getMessage());
					if(error.networkResponse != null && error.networkResponse.data != null){
						AppUtils.log("===== ZcloudPocketListUtils onErrorResponse data ======" + new String(error.networkResponse.data));
					}
				}
				// There is no retry: an error ends the run with whatever pages were already saved,
				// and it is never marked finished.
				PocketSyncStatus.getInstance().stopSyncing();
			}
		});
	}
}
