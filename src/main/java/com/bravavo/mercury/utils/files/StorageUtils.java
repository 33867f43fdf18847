package com.bravavo.mercury.utils.files;

import android.content.Context;
import android.os.Environment;

/**
 * Which storage card is mounted.
 */
public class StorageUtils {

    /** An id of the mounted external storage (its path and state), so data saved for another card can be told apart. */
    public static int getCardId(Context context) {
        return (Environment.getExternalStorageDirectory().getAbsolutePath() + ":"
                + Environment.getExternalStorageState()).hashCode();
    }
}
