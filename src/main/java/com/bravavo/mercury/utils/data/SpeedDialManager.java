/*
 * Items live in a static list, filled lazily by initialize. Every change first calls initialize,
 * edits the list and then save writes the whole list back. Every public method is synchronized on
 * the class, and loadedFile records which file the list came from, so a different files directory
 * causes a fresh read.
 */
package com.bravavo.mercury.utils.data;

import android.content.Context;
import android.content.Intent;

import com.bravavo.mercury.model.items.SpeedDialItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The speed dial: an ordered list of items kept in a JSON file of the app. Each change is saved
 * at once and announced with the broadcast "action_speed_dial_updated".
 */
public class SpeedDialManager {

    public static final String ACTION_UPDATED = "action_speed_dial_updated";
    private static final String FILE_NAME = "speed_dial.json";

    private static List<SpeedDialItem> items;
    private static File loadedFile;

    public static synchronized void initialize(Context context) {
        // Reads the file when nothing is loaded yet or when the path differs from the one last
        // read.
        if (items == null || !getFile(context).equals(loadedFile)) {
            load(context);
        }
    }

    /**
     * The stored items, read again from the file when reload is set.
     */
    public static synchronized Collection<SpeedDialItem> getItems(Context context, boolean reload) {
        // After load, loadedFile matches, so the initialize call below does nothing more.
        if (reload) {
            load(context);
        }
        initialize(context);
        // A copy, so callers can't change the stored list.
        return new ArrayList<SpeedDialItem>(items);
    }

    public static synchronized void add(Context context, SpeedDialItem item) {
        initialize(context);
        items.add(item);
        save(context);
    }

    public static synchronized void update(Context context, int position, SpeedDialItem item) {
        initialize(context);
        // An out-of-range position is ignored: nothing is saved and no broadcast is sent.
        if (position >= 0 && position < items.size()) {
            items.set(position, item);
            save(context);
        }
    }

    public static synchronized void move(Context context, int from, int to) {
        initialize(context);
        if (from < 0 || from >= items.size() || to < 0 || to >= items.size() || from == to) {
            return;
        }
        // Indexes are checked before removal, so to may be the last index. Example: [A, B, C]
        // moved from 0 to 2 becomes [B, C] after the removal and then [B, C, A].
        items.add(to, items.remove(from));
        save(context);
    }

    /**
     * The file changed elsewhere (sync): read it again and tell the views.
     */
    public static synchronized void refresh(Context context) {
        load(context);
        // Load sends no broadcast of its own, so refresh sends it here.
        context.sendBroadcast(new Intent(ACTION_UPDATED));
    }

    private static File getFile(Context context) {
        return new File(context.getApplicationContext().getFilesDir(), FILE_NAME);
    }

    private static void load(Context context) {
        // The list is replaced first: a missing file leaves it empty, and on a parse error the
        // entries read before the bad one stay.
        items = new ArrayList<SpeedDialItem>();
        File file = getFile(context);
        loadedFile = file;
        if (!file.exists()) {
            return;
        }
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                SpeedDialItem item = new SpeedDialItem(json.optString("title"), json.optString("url"));
                // An absent color reads as 0; save leaves color out whenever it equals the item's
                // default.
                item.setColor(json.optInt("color"));
                // The null fallback keeps a missing path null rather than an empty string.
                item.setThumbnailPath(json.optString("thumbnail", null));
                item.setIconPath(json.optString("icon", null));
                items.add(item);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    private static void save(Context context) {
        JSONArray array = new JSONArray();
        try {
            for (SpeedDialItem item : items) {
                JSONObject json = new JSONObject();
                json.put("title", item.getTitle());
                json.put("url", item.getUrl());
                if (item.getColor() != item.getDefaultColor()) {
                    json.put("color", item.getColor());
                }
                // putOpt skips null values, so missing paths stay missing in the file and load
                // reads them back as null.
                json.putOpt("thumbnail", item.getThumbnailPath());
                json.putOpt("icon", item.getIconPath());
                array.put(json);
            }
            // Writes the whole list over the old file.
            try (FileOutputStream out = new FileOutputStream(getFile(context))) {
                out.write(array.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        // Sent even when the write failed, because it sits outside the try.
        context.sendBroadcast(new Intent(ACTION_UPDATED));
    }
}
