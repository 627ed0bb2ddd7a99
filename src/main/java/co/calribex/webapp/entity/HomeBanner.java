/*
 * Holds one banner entry and implements Parcelable so it can be passed between Android components.
 * writeToParcel and the Parcel constructor must handle the four fields in the same order.
 */
package co.calribex.webapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HomeBanner implements Parcelable {


    /**
     * This empty constructor lets callers build an instance and fill it field by field.
     */
    public HomeBanner() {
    }

    /**
     * dataType	string		1.	Activitys，2.	Course，3.	Clubs
     id	string	SysObjectId
     sName	string	名称
     sPics	arr	图片
     */
    public String id;
    public String sName;
    public String dataType;
    public List<String> sPics;

    /**
     * Reads id, sName, dataType and then the sPics list, the exact order writeToParcel writes
     * them; swapping any two shifts values into the wrong fields.
     */
    protected HomeBanner(Parcel in) {
        id = in.readString();
        sName = in.readString();
        dataType = in.readString();
        sPics = in.createStringArrayList();
    }

    public static final Creator<HomeBanner> CREATOR = new Creator<HomeBanner>() {
        @Override
        public HomeBanner createFromParcel(Parcel in) {
            return new HomeBanner(in);
        }

        @Override
        public HomeBanner[] newArray(int size) {
            return new HomeBanner[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(sName);
        dest.writeString(dataType);
        // Writing the list last matches createStringArrayList being the last read.
        dest.writeStringList(sPics);
    }
}
