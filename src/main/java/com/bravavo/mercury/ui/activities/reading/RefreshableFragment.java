package com.bravavo.mercury.ui.activities.reading;

/**
 * A page that empties and reloads its rows when the reading data changes.
 */
public interface RefreshableFragment {

    void clearData();

    void reloadData();
}
