/*
 * Holds a speed-dial cell and lets it cross process or activity boundaries as a Parcelable.
 * getColor hides the stored 0 behind a hue derived from the URL, while the parcel carries the raw
 * field so that rule survives the trip. writeToParcel and CREATOR must read and write the five
 * fields in the same order.
 */
package com.bravavo.mercury.model.items;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One speed-dial cell: a titled URL with its colour and optional cached images. A colour of 0
 * means the item's default colour, which follows from its URL.
 */
public class SpeedDialItem implements Parcelable {

    private String title;
    private String url;
    /**
     * 0 is the "no colour chosen" marker; getColor swaps it for getDefaultColor, so a real colour
     * whose int is 0 cannot be kept.
     */
    private int color;
    private String thumbnailPath;
    private String iconPath;

    public SpeedDialItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getColor() {
        return color != 0 ? color : getDefaultColor();
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * A muted colour whose hue comes from the URL, so each site keeps its own.
     */
    public int getDefaultColor() {
        // A null URL hashes to 0 and so gets hue 0.
        int hash = url == null ? 0 : url.hashCode();
        // Masking with 0x7fffffff clears the sign bit so the remainder is 0..359. Example: hash -5
        // masks to 2147483643, and 2147483643 % 360 = 123. Without the mask -5 % 360 is -5.
        return Color.HSVToColor(new float[]{(hash & 0x7fffffff) % 360, 0.45f, 0.75f});
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is title, url, color, thumbnailPath, iconPath; createFromParcel reads back
        // in exactly this order.
        dest.writeString(title);
        dest.writeString(url);
        dest.writeInt(color);
        dest.writeString(thumbnailPath);
        dest.writeString(iconPath);
    }

    public static final Creator<SpeedDialItem> CREATOR = new Creator<SpeedDialItem>() {
        @Override
        public SpeedDialItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString fills title and the
            // second fills url, matching the write order.
            SpeedDialItem item = new SpeedDialItem(in.readString(), in.readString());
            // Sets the raw field, not getColor's result, so a stored 0 stays 0 and the colour
            // still follows the URL after unparcelling.
            item.color = in.readInt();
            item.thumbnailPath = in.readString();
            item.iconPath = in.readString();
            return item;
        }

        @Override
        public SpeedDialItem[] newArray(int size) {
            return new SpeedDialItem[size];
        }
    };
}
