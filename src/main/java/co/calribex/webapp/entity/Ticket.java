/*
 * Carries one order record, with its pictures and its TicketDetail lines, and lets Android pass it
 * through a Parcel. writeToParcel flattens the fields in a fixed sequence. The Parcel constructor,
 * reached through CREATOR, reads them back in that same sequence. Nested details go through
 * TicketDetail's own parcel code, and every scalar crosses unconverted as a String.
 */
package co.calribex.webapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Ticket implements Parcelable {
    public String iOID;
    public String iSellerMID;
    public String iMID;
    public String iCourseId;
    public String dAmount;
    public String iPayStatus;
    public String iPayWay;
    public String sPayPlatformId;
    public String dtPayTime;
    public String iStatus;
    public String dtCreate;
    public String dtModify;
    public String sName;
    public List<String> sPics;
    public String sAddress;
    public List<TicketDetail> detail;


    public Ticket() {}


    /**
     * Reads must follow writeToParcel, not the field declarations: iMID comes before iSellerMID,
     * and sPayPlatformId comes before iPayWay. Moving one read without its matching write silently
     * shifts values into neighbouring fields.
     */
    protected Ticket(Parcel in) {
        iOID = in.readString();
        iMID = in.readString();
        iSellerMID = in.readString();
        iCourseId = in.readString();
        dAmount = in.readString();
        iPayStatus = in.readString();
        sPayPlatformId = in.readString();
        iPayWay = in.readString();
        dtPayTime = in.readString();
        iStatus = in.readString();
        dtCreate = in.readString();
        dtModify = in.readString();
        sName = in.readString();
        // Each list read stays paired with its write: createStringArrayList with writeStringList,
        // and createTypedArrayList with writeTypedList. TicketDetail.CREATOR rebuilds each detail
        // element.
        sPics = in.createStringArrayList();
        sAddress = in.readString();
        detail = in.createTypedArrayList(TicketDetail.CREATOR);
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild single Tickets and
     * arrays of them from a Parcel.
     */
    public static final Creator<Ticket> CREATOR = new Creator<Ticket>() {
        @Override
        public Ticket createFromParcel(Parcel in) {
            return new Ticket(in);
        }

        @Override
        public Ticket[] newArray(int size) {
            return new Ticket[size];
        }
    };

    /**
     * Zero tells Android that the flattened contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in exactly the order the Parcel constructor reads, so a new field must be added at
     * the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(iOID);
        dest.writeString(iMID);
        dest.writeString(iSellerMID);
        dest.writeString(iCourseId);
        dest.writeString(dAmount);
        dest.writeString(iPayStatus);
        dest.writeString(sPayPlatformId);
        dest.writeString(iPayWay);
        dest.writeString(dtPayTime);
        dest.writeString(iStatus);
        dest.writeString(dtCreate);
        dest.writeString(dtModify);
        dest.writeString(sName);
        dest.writeStringList(sPics);
        dest.writeString(sAddress);
        dest.writeTypedList(detail);
    }
}
