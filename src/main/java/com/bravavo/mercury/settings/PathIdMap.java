package com.bravavo.mercury.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * A lasting two-way map between file paths and small int ids (the play queue keeps ids).
 */
public class PathIdMap {

    private static final String NEXT_ID = "next_id";
    private final SharedPreferences prefs;

    PathIdMap(Context context) {
        prefs = context.getSharedPreferences("path_ids", Context.MODE_PRIVATE);
    }

    /** The path's id; a path not seen before gets a new one. */
    public synchronized int toId(String path) {
        int id = prefs.getInt("p:" + path, -1);
        if (id < 0) {
            id = prefs.getInt(NEXT_ID, 0);
            prefs.edit().putInt(NEXT_ID, id + 1).putInt("p:" + path, id).putString("i:" + id, path).commit();
        }
        return id;
    }

    /** The path of the id, or null when none has it. */
    public String toPath(int id) {
        return prefs.getString("i:" + id, null);
    }

    public ArrayList<Integer> toIds(String[] paths) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (String path : paths) {
            ids.add(toId(path));
        }
        return ids;
    }

    public ArrayList<String> toPaths(ArrayList<Integer> ids) {
        ArrayList<String> paths = new ArrayList<String>();
        for (int id : ids) {
            paths.add(toPath(id));
        }
        return paths;
    }

    public synchronized void forget(String path) {
        int id = prefs.getInt("p:" + path, -1);
        prefs.edit().remove("p:" + path).remove("i:" + id).commit();
    }
}
