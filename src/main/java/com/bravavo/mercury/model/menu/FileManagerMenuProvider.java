package com.bravavo.mercury.model.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.MenuItem;

import com.bravavo.mercury.R;
import com.bravavo.mercury.settings.AppSettings2;

/**
 * The file manager's menu actions (selection, sort order, grid or list) handed to the page they
 * act on; the view and sort choice are kept for the next visit.
 */
public class FileManagerMenuProvider {

    /** What a page is asked to do. */
    public enum TypeButton {
        BTN_TIMESORT, BTN_NAMESORT, BTN_TIMESORT_REVERSE, BTN_NAMESORT_REVERSE, BTN_EDIT, BTN_LIST, BTN_GRID
    }

    /** A file manager page. */
    public interface OnActionChangeListener {
        void onActionChange(TypeButton action);

        /** The pager has moved to another page. */
        void onPageSwitch();
    }

    /** The kept view and sort choice. */
    public static class ActionStateManager {
        private static final String KEY_GRID = "filemanager_show_grid";
        private static final String KEY_TIME_SORT = "filemanager_time_sort";
        private static final String KEY_REVERSE = "filemanager_sort_reverse";
        private static final ActionStateManager instance = new ActionStateManager();

        public static ActionStateManager getInstance() {
            return instance;
        }

        private SharedPreferences prefs() {
            return AppSettings2.getInstance().getPreferences();
        }

        public boolean isShowGrid() {
            return prefs().getBoolean(KEY_GRID, false);
        }

        public boolean isTimeSort() {
            return prefs().getBoolean(KEY_TIME_SORT, false);
        }

        public boolean isReverse() {
            return prefs().getBoolean(KEY_REVERSE, false);
        }

        void setShowGrid(boolean grid) {
            prefs().edit().putBoolean(KEY_GRID, grid).apply();
        }

        void setSort(boolean timeSort, boolean reverse) {
            prefs().edit().putBoolean(KEY_TIME_SORT, timeSort).putBoolean(KEY_REVERSE, reverse).apply();
        }
    }

    /** Orders of the sort dialog, in the order of R.array.filemanager_sort_orders. */
    private static final TypeButton[] SORT_ORDERS = {TypeButton.BTN_NAMESORT, TypeButton.BTN_NAMESORT_REVERSE,
            TypeButton.BTN_TIMESORT, TypeButton.BTN_TIMESORT_REVERSE};

    public static void startActionMode(OnActionChangeListener page) {
        page.onActionChange(TypeButton.BTN_EDIT);
    }

    public static void showOrderDialog(Activity activity, final OnActionChangeListener page) {
        final ActionStateManager state = ActionStateManager.getInstance();
        int checked = (state.isTimeSort() ? 2 : 0) + (state.isReverse() ? 1 : 0);
        new AlertDialog.Builder(activity).setTitle(R.string.filemanager_sort)
                .setSingleChoiceItems(R.array.filemanager_sort_orders, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        state.setSort(which >= 2, which % 2 == 1);
                        dialog.dismiss();
                        page.onActionChange(SORT_ORDERS[which]);
                    }
                }).show();
    }

    /** Switches between grid and list; the item then offers the other one. */
    public static void switchDisplay(Activity activity, MenuItem item, OnActionChangeListener page) {
        ActionStateManager state = ActionStateManager.getInstance();
        boolean grid = !state.isShowGrid();
        state.setShowGrid(grid);
        updateDisplayItem(item);
        page.onActionChange(grid ? TypeButton.BTN_GRID : TypeButton.BTN_LIST);
    }

    public static void updateDisplayItem(MenuItem item) {
        item.setTitle(ActionStateManager.getInstance().isShowGrid() ? R.string.filemanager_view_list : R.string.filemanager_view_grid);
    }
}
