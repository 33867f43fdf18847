/*
 * Shows and updates the notification of one download. The id is derived from the download id, so
 * update, complete and stop all replace or remove the same notification. update draws a percent
 * bar from the DownloadInfo's byte counts, complete replaces it with a finished message that can
 * be dismissed, and stop removes it.
 */
package com.bravavo.mercury.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.bravavo.mercury.R;

/**
 * The notification of one download: progress while it runs, "finished" at its end; a tap opens
 * the target screen.
 */
public class DownloadNotifier {

    private final Context context;
    private final NotificationManager manager;
    private final DownloadInfo item;
    private final int id;
    private final PendingIntent contentIntent;

    public DownloadNotifier(Context context, Class<?> target, DownloadInfo item) {
        this.context = context;
        this.item = item;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // String.valueOf turns a null id into "null", so hashCode cannot throw; the same number is
        // the PendingIntent request code, giving each download id its own intent.
        this.id = String.valueOf(item.getDownloadId()).hashCode();
        // NEW_TASK is needed to start an activity from a context that may not be an activity.
        Intent intent = new Intent(context, target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.contentIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Shows the progress so far and the speed in KB/s. */
    public void update(String title, int speedKB) {
        // Multiplies before dividing in long arithmetic: 512 of 2048 bytes gives 51200 / 2048 =
        // 25; a size of 0 or less gives 0 and an indeterminate bar, which avoids dividing by zero.
        int percent = item.getFileSize() > 0 ? (int) (item.getCurrentBytes() * 100 / item.getFileSize()) : 0;
        // Ongoing, so the user cannot swipe the notification away while the download runs.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText(context.getString(R.string.download_speed, speedKB))
                .setProgress(100, percent, item.getFileSize() <= 0)
                .setOngoing(true)
                .setContentIntent(contentIntent);
        manager.notify(id, builder.build());
    }

    public void complete(String title) {
        // Auto-cancel removes the notification when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(context.getString(R.string.download_finished))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        manager.notify(id, builder.build());
    }

    public void stop() {
        manager.cancel(id);
    }
}
