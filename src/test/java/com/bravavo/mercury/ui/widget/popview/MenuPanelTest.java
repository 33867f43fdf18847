package com.bravavo.mercury.ui.widget.popview;

import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MercuryApplication.class)
public class MenuPanelTest {

    private MainActivity activity;
    private MenuPanel panel;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        panel = (MenuPanel) ((android.view.ViewGroup) activity.findViewById(R.id.menu_slot)).getChildAt(0);
    }

    private void press(int buttonId) {
        activity.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void eachMenuOpensAndClosesAgain() {
        int[] buttons = {R.id.menu_button_overflow, R.id.menu_button_function, R.id.menu_button_plugin};
        int[] menus = {R.id.popmenu_overflow, R.id.popmenu_function, R.id.popmenu_plugin};
        for (int i = 0; i < 3; i++) {
            press(buttons[i]);
            assertEquals(View.VISIBLE, panel.getVisibility());
            assertNotNull(panel.findViewById(menus[i]));
            press(buttons[i]);
            assertEquals(View.GONE, panel.getVisibility());
        }
        // Back closes an open menu and leaves the browser open.
        press(R.id.menu_button_plugin);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(!activity.isFinishing());
    }
}
