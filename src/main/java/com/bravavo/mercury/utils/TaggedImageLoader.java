package com.bravavo.mercury.utils;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sets image files on views. Loads carry a tag; while a tag is paused (say, during a fling) its
 * loads wait and run when it is resumed.
 */
public class TaggedImageLoader {

    private final Set<Object> pausedTags = new HashSet<Object>();
    private final List<Object[]> waiting = new ArrayList<Object[]>();

    public void load(String path, ImageView view, Object tag) {
        if (pausedTags.contains(tag)) {
            waiting.add(new Object[]{path, view, tag});
            return;
        }
        view.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    public void pauseTag(Object tag) {
        pausedTags.add(tag);
    }

    public void resumeTag(Object tag) {
        pausedTags.remove(tag);
        for (Object[] load : new ArrayList<Object[]>(waiting)) {
            if (load[2].equals(tag)) {
                waiting.remove(load);
                load((String) load[0], (ImageView) load[1], tag);
            }
        }
    }
}
