/*
 * Tests the screenshot-and-draw feature and supplies the plugin menu helpers that other tests in
 * the package use. tapPluginItem loads a page into the current tab, then tapTool opens the plugin
 * menu, finds the grid item by MenuEntry id and returns the intent it started. idle advances the
 * main looper 400 ms after each step so that posted work finishes. The doodle tests build
 * DoodleActivity from that intent and keep it in the shared doodle field. They drive the
 * PaintImageView with touch events through the window and render it into bitmaps, using native
 * graphics so that pixels can be compared.
 */
package com.bravavo.mercury.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.view.ViewGroup;

import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.R;
import com.bravavo.mercury.ui.widget.DoodlePopupLayer;
import com.bravavo.mercury.ui.widget.PaintImageView;
import com.bravavo.mercury.ui.widget.popview.MenuEntry;
import com.bravavo.mercury.ui.widget.webview.PrivateDataCleaner;
import com.bravavo.mercury.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plugin menu's screenshot: the doodle screen shows the captured page, takes drawing, undo,
 * shape and colour, and saves or leaves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoodleTest {

    static void idle() {
        // Advances the main looper clock by 400 ms and runs everything due by then, so delayed
        // popups and posted work settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Opens the plugin menu of a browser showing a page and taps the item; the screen it starts.
     */
    public static Intent tapPluginItem(MainActivity main, int id) {
        // A page is loaded first so the menu acts on a web page; the home page test calls tapTool
        // directly to skip this.
        PrivateDataCleaner.getInstance().loadUrl("http://127.0.0.1:9/page.html");
        return tapTool(main, id);
    }

    /** Opens the plugin menu and taps the item; the screen it starts. */
    static Intent tapTool(MainActivity main, int id) {
        main.findViewById(R.id.menu_button_plugin).performClick();
        idle();
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.popmenu_plugin).findViewById(R.id.grid);
        // Items are looked up by MenuEntry id rather than by position.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((MenuEntry) grid.getAdapter().getItem(i)).getId() == id) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                idle();
                // The intent the tap started, or null if it started nothing.
                return shadowOf(main).getNextStartedActivity();
            }
        }
        // Reaching here means no grid item had the id.
        throw new AssertionError("no item " + id);
    }

    DoodleActivity doodle;

    DoodleActivity openDoodle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = tapPluginItem(main, MenuEntry.SCREENSHOT);
        doodle = Robolectric.buildActivity(DoodleActivity.class, intent).setup().get();
        idle();
        return doodle;
    }

    PaintImageView painter() {
        return (PaintImageView) doodle.findViewById(R.id.painter);
    }

    /** A finger drag across the painter, through the window as a person touches it. */
    void drag(float fromX, float fromY, float toX, float toY) {
        // The painter's offset in the window turns painter-relative coordinates into the window
        // coordinates that the decor view dispatches by.
        int[] at = new int[2];
        painter().getLocationInWindow(at);
        View root = doodle.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + fromX, at[1] + fromY, 0));
        // A single move at the midpoint, with the events 10 ms apart.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, at[0] + (fromX + toX) / 2, at[1] + (fromY + toY) / 2, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, at[0] + toX, at[1] + toY, 0));
        idle();
    }

    Bitmap render() {
        // Draws the view itself, picture and drawing together, into a bitmap the size of the
        // painter.
        Bitmap bitmap = Bitmap.createBitmap(painter().getWidth(), painter().getHeight(), Bitmap.Config.ARGB_8888);
        painter().draw(new Canvas(bitmap));
        return bitmap;
    }

    void click(int id) {
        doodle.findViewById(id).performClick();
        idle();
    }

    @Test
    public void screenshotIsShownDrawnOnAndSaved() throws Exception {
        openDoodle();
        Bitmap page = MercuryApplication.getImageManager().getBitmapCache()
                .getBitmap(doodle.getIntent().getStringExtra("extra:cache_key"));
        assertNotNull(page);
        // The painter shows the very bitmap cached under the intent's key.
        assertSame(page, ((BitmapDrawable) painter().getDrawable()).getBitmap());

        // Drawing a red line changes the picture and allows undo; undo takes it back.
        Bitmap before = render();
        drag(20, 60, 200, 60);
        Bitmap drawn = render();
        // Pixel (110, 60) lies midway along the drag from (20, 60) to (200, 60), so the default
        // stroke is red.
        assertEquals(Color.RED, drawn.getPixel(110, 60));
        assertTrue(doodle.findViewById(R.id.doodle_btn_undo).isEnabled());
        click(R.id.doodle_btn_undo);
        // sameAs compares pixels, so undo must restore the picture exactly.
        assertTrue(render().sameAs(before));
        assertFalse(doodle.findViewById(R.id.doodle_btn_undo).isEnabled());

        // A blue rectangle: colour and shape are picked from the toolbar's popups.
        click(R.id.doodle_btn_color);
        DoodlePopupLayer layer = (DoodlePopupLayer) doodle.findViewById(R.id.layer);
        assertTrue(layer.isColorPopupShowing());
        ViewGroup swatches = (ViewGroup) layer.getChildAt(0);
        // Swatches carry their colour int as a tag; the loop clicks the one tagged blue.
        for (int i = 0; i < swatches.getChildCount(); i++) {
            if (Integer.valueOf(Color.BLUE).equals(swatches.getChildAt(i).getTag())) {
                swatches.getChildAt(i).performClick();
            }
        }
        layer.dismiss();
        click(R.id.doodle_btn_type);
        assertTrue(layer.isSizePopupShowing());
        click(R.id.doodle_btn_rect);
        layer.dismiss();
        drag(40, 40, 160, 120);
        Bitmap rect = render();
        // (100, 40) lies on the top edge of the rectangle dragged from (40, 40) to (160, 120),
        // while its centre (100, 80) keeps the page's pixel, so the rectangle is outlined, not
        // filled.
        assertEquals(Color.BLUE, rect.getPixel(100, 40));
        assertEquals(rect.getPixel(100, 80), before.getPixel(100, 80));

        // Save writes the page with the drawing, at the page's size, and closes the screen.
        shadowOf(doodle).clickMenuItem(R.id.done);
        assertEquals(doodle.getString(R.string.imge_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(doodle.isFinishing());
        File[] saved = StorageUtils.getImageDir().listFiles();
        assertEquals(1, saved.length);
        // One file named doodle, then digits, then .png shows a single save.
        assertTrue(saved[0].getName().matches("doodle\\d+\\.png"));
        byte[] png = Files.readAllBytes(saved[0].toPath());
        Bitmap file = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The file has the captured page's size, not the painter's on-screen size.
        assertEquals(page.getWidth(), file.getWidth());
        assertEquals(page.getHeight(), file.getHeight());
    }

    @Test
    public void homePageScreenshotIsTheDashboard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a loaded page the tab stays on the home page.
        Intent intent = tapTool(main, MenuEntry.SCREENSHOT);
        assertEquals(DoodleActivity.class.getName(), intent.getComponent().getClassName());
        View dashboard = main.findViewById(R.id.dashboard_slot);
        Bitmap shown = Bitmap.createBitmap(dashboard.getWidth(), dashboard.getHeight(), Bitmap.Config.ARGB_8888);
        dashboard.draw(new Canvas(shown));
        // The cached shot matches a fresh drawing of the dashboard pixel for pixel.
        assertTrue(shown.sameAs(MercuryApplication.getImageManager().getBitmapCache().getBitmap(intent.getStringExtra("extra:cache_key"))));
    }

    @Test
    public void leavingAsksFirstAndSavesNothing() {
        openDoodle();
        drag(20, 60, 200, 60);
        doodle.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(doodle.getString(R.string.adultifilt_confirm), shadowOf(dialog).getMessage());
        // The negative button keeps the screen open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(doodle.isFinishing());
        // Navigating up asks in the same way; the positive button then leaves, and the empty image
        // folder shows nothing was saved.
        doodle.onSupportNavigateUp();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(doodle.isFinishing());
        assertEquals(0, StorageUtils.getImageDir().listFiles().length);
    }
}
