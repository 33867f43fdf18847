/*
 * Robolectric test for ColorPreference. It places one preference, keyed preset_color with default
 * "2", on a fresh Settings screen, opens its dialog, picks a grid cell and presses a button. The
 * stored index and the preview colour must then match PRESET_COLORS. OK stores the pick, and
 * Cancel leaves the previous value.
 */
package com.bravavo.mercury.ui.widget;

import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.activities.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The colour preference on a settings screen: its preview and the dialog's pick, kept on OK only.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorPreferenceTest {

    @Test
    public void okStoresThePickedIndexAndCancelKeepsIt() {
        Settings activity = Robolectric.buildActivity(Settings.class).setup().get();
        // Replaces the settings screen with one holding only this preference, so row 0 of the list
        // is always it.
        PreferenceScreen screen = activity.getPreferenceManager().createPreferenceScreen(activity);
        screen.addPreference(new ColorPreference(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.key, "preset_color")
                .addAttribute(android.R.attr.defaultValue, "2").build()));
        activity.setPreferenceScreen(screen);
        ListView list = activity.getListView();
        // Idles so the list lays out its row before the preview is read.
        idle();
        // Before anything is stored, the preview shows the colour at the default index 2.
        assertEquals(ColorPreference.PRESET_COLORS[2], shownColor(list));

        pick(list, 4, AlertDialog.BUTTON_POSITIVE);
        // OK after picking cell 4 stores index 4; -1 is only the lookup fallback.
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(activity).getInt("preset_color", -1));
        assertEquals(ColorPreference.PRESET_COLORS[4], shownColor(list));

        pick(list, 1, AlertDialog.BUTTON_NEGATIVE);
        // Cancel after picking cell 1 keeps index 4 and its colour.
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(activity).getInt("preset_color", -1));
        assertEquals(ColorPreference.PRESET_COLORS[4], shownColor(list));
    }

    /** Taps the preference's row, then a cell of its dialog's grid, then a button. */
    private static void pick(ListView list, int cell, int button) {
        shadowOf(list).performItemClick(0);
        AlertDialog dialog = (AlertDialog) ((ColorPreference) list.getAdapter().getItem(0)).getDialog();
        // The grid is the first child of the dialog's custom frame; it is clicked with a null
        // view.
        AdapterView<?> grid = (AdapterView<?>) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        grid.performItemClick(null, cell, cell);
        dialog.getButton(button).performClick();
        idle();
    }

    private static int shownColor(ListView list) {
        ImageView preview = (ImageView) list.getChildAt(0).findViewById(R.id.color_preview);
        // The preview is a GradientDrawable whose colour is read from its default state.
        return ((GradientDrawable) preview.getDrawable()).getColor().getDefaultColor();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
