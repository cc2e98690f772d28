/*
 * Parcelable rectangle in screen pixels: position x, y and size width, height. The parcel
 * constructor reads the four ints in the same order that writeToParcel writes them. CREATOR
 * rebuilds instances from that stream.
 */
package com.meta.android.mpg.shared.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A screen area to capture, in pixels; passed as "capture_rect" in the capture request's extras.
 */
public class CaptureRect implements Parcelable {

    public int x;
    public int y;
    public int width;
    public int height;

    public CaptureRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * This order must match writeToParcel, or the values land in the wrong fields.
     */
    protected CaptureRect(Parcel in) {
        x = in.readInt();
        y = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by its name when it unparcels the class.
     */
    public static final Creator<CaptureRect> CREATOR = new Creator<CaptureRect>() {
        @Override
        public CaptureRect createFromParcel(Parcel in) {
            return new CaptureRect(in);
        }

        @Override
        public CaptureRect[] newArray(int size) {
            return new CaptureRect[size];
        }
    };
}
