/*
 * Builds the summary group's title by summing adblock_count in AdBlockProvider over the rows
 * updated at or after the start time. It formats that sum together with the start date and the day
 * count. All three values are set from outside and are read only when the title is built.
 */
package com.bravavo.mercury.model.adblock;

import android.content.Context;
import android.database.Cursor;

import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.R;
import com.bravavo.mercury.providers.AdBlockProvider;

/**
 * The summary group: how many ads were blocked since the stats started.
 */
public class AdBlockSummaryItem extends AdBlockEntry {

    private long startTime;
    private String startDate;
    private long daysSince;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setDaysSince(long daysSince) {
        this.daysSince = daysSince;
    }

    /**
     * The blocks counted since the start time, summed over the blocked domains.
     */
    public long getBlockedCount() {
        // Runs on every call, so each getTitle queries the provider. Example: with a start time of
        // 1000, only rows whose adblock_last_updated is 1000 or more are summed.
        Cursor cursor = MercuryApplication.getInstance().getContentResolver().query(AdBlockProvider.CONTENT_URI,
                new String[]{"sum(adblock_count)"}, "adblock_last_updated>=?",
                new String[]{String.valueOf(startTime)}, null);
        // A null cursor counts as zero blocks.
        if (cursor == null) {
            return 0;
        }
        try {
            // When moveToFirst finds no row, the count is 0.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    @Override
    public String getTitle(Context context) {
        // Format arguments in order: blocked count, start date, days since.
        return context.getString(R.string.adblock_summary, getBlockedCount(), startDate, daysSince);
    }
}
