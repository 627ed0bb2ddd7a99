/*
 * Holds an id, a date string and an int setNum, and implements Parcelable so instances can cross
 * Android component boundaries. The Parcel constructor reads exactly what writeToParcel writes, in
 * the same order.
 */
package co.calribex.webapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ReverseDate implements Parcelable{

    public String id;
    public String date;
    public int setNum;

    @Override
    public int describeContents() {
        return 0;
    }

    public ReverseDate() {
    }

    public static final Creator<ReverseDate> CREATOR = new Creator<ReverseDate>() {
        @Override
        public ReverseDate createFromParcel(Parcel in) {
            return new ReverseDate(in);
        }

        @Override
        public ReverseDate[] newArray(int size) {
            return new ReverseDate[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(date);
        // The int is written after both strings, so the reader must call readInt third.
        dest.writeInt(setNum);
    }

    /**
     * Mirrors writeToParcel: two strings, then an int. Reordering either side corrupts all three
     * values.
     */
    protected ReverseDate(Parcel in) {
        id = in.readString();
        date = in.readString();
        setNum = in.readInt();
    }
}
