package com.bravavo.mercury.ui.widget.popview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.R;
import com.bravavo.mercury.settings.AppSettings2;
import com.bravavo.mercury.theme.ThemeManager;
import com.bravavo.mercury.ui.activities.MainActivity;
import com.bravavo.mercury.ui.activities.reading.gallery.GalleryActivity;
import com.bravavo.mercury.ui.activities.reading.gallery.SourceViewerActivity;
import com.bravavo.mercury.ui.activities.settings.Settings;
import com.bravavo.mercury.ui.activities.skin.ThemeSkinActivity;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens the menus open: settings, themes, the page's source and its images.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MercuryApplication.class)
public class MenuScreensTest {

    @Test
    public void settingsOpenWholeOrAtASection() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Settings.launch(main, R.id.prefs_base);
        PreferenceActivity section = Robolectric.buildActivity(Settings.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertNotNull(section.findPreference("navigation_page_enabled"));
        assertNull(section.findPreference("night_mode"));

        PreferenceActivity all = Robolectric.buildActivity(Settings.class).setup().get();
        assertNotNull(all.findPreference("navigation_page_enabled"));
        all.getPreferenceScreen().getPreferenceManager().getSharedPreferences().edit()
                .putBoolean("night_mode", true).commit();
        assertTrue(AppSettings2.getInstance().isNightMode());
    }

    @Test
    public void themeSkinListsThemesAndAppliesOne() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ThemeSkinActivity skins = Robolectric.buildActivity(ThemeSkinActivity.class).setup().get();
        RadioGroup group = (RadioGroup) skins.findViewById(R.id.theme_group);
        assertEquals(ThemeManager.getInstance().getThemes().size(), group.getChildCount());
        group.getChildAt(1).performClick();
        assertEquals("teal", ThemeManager.getInstance().getCurrentTheme().getName());
        assertEquals("teal", AppSettings2.getInstance().getThemeName());
        assertTrue(skins.isFinishing());
    }

    @Test
    public void sourceAndGalleryReadTheCurrentPage() throws Exception {
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve(server, "/page.html", "<html><body><img src=\"a.png\"><img src='/a.png'></body></html>".getBytes("UTF-8"));
        serve(server, "/a.png", png.toByteArray());
        server.start();
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            PrivateDataCleaner.getInstance().loadUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/page.html");

            final SourceViewerActivity source = Robolectric.buildActivity(SourceViewerActivity.class).setup().get();
            waitFor(new BooleanSupplier() {
                public boolean getAsBoolean() {
                    return ((TextView) source.findViewById(R.id.source)).getText().toString().contains("<img src=\"a.png\">");
                }
            });

            // Both img elements name the same image, shown once.
            final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
            final GridView grid = (GridView) gallery.findViewById(R.id.gallery_grid);
            waitFor(new BooleanSupplier() {
                public boolean getAsBoolean() {
                    return grid.getAdapter().getCount() == 1;
                }
            });
        } finally {
            server.stop(0);
        }
    }

    private static void serve(HttpServer server, String path, final byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
