package com.bravavo.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the maker's image library (not served): decodes a bitmap from the app's assets,
 * or from a file when the path is absolute.
 */
public class BitmapLoader {

    public static Bitmap loadBitmap(Context context, String path) {
        if (path.startsWith("/")) {
            return BitmapFactory.decodeFile(path);
        }
        try {
            InputStream in = context.getAssets().open(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
