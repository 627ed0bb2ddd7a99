/*
 * Holds one line of a ticket order, with every field a String, and can be flattened into an
 * Android Parcel. Ticket writes and reads its detail list through this class's writeToParcel and
 * CREATOR. Any change to the sequence here therefore changes what a Ticket parcel contains.
 */
package co.calribex.webapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TicketDetail implements Parcelable {

    public String iODID;
    public String iOID;
    public String iMID;
    public String iClassId;
    public String dtCurricula_date;
    public String iQuantity;
    public String dUnitPrice;
    public String dTotalPrice;
    public String dtCreate;
    public String sTimeStart;
    public String sTimeEnd;
    public String dtDate;
    public String iSeat;
    public String iSeatMin;

    public TicketDetail() {}

    /**
     * The parcel sequence differs from the declarations: after dtCreate come iSeat, iSeatMin,
     * dtDate, sTimeStart and then sTimeEnd. Each read must line up with writeToParcel, or values
     * land in the wrong field.
     */
    protected TicketDetail(Parcel in) {
        iODID = in.readString();
        iOID = in.readString();
        iMID = in.readString();
        iClassId = in.readString();
        dtCurricula_date = in.readString();
        iQuantity = in.readString();
        dUnitPrice = in.readString();
        dTotalPrice = in.readString();
        dtCreate = in.readString();
        iSeat = in.readString();
        iSeatMin = in.readString();
        dtDate = in.readString();
        sTimeStart = in.readString();
        sTimeEnd = in.readString();
    }

    /**
     * Ticket hands this to createTypedArrayList, so it must stay public, static and named CREATOR.
     */
    public static final Creator<TicketDetail> CREATOR = new Creator<TicketDetail>() {
        @Override
        public TicketDetail createFromParcel(Parcel in) {
            return new TicketDetail(in);
        }

        @Override
        public TicketDetail[] newArray(int size) {
            return new TicketDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirrors the constructor's read order; keep both in step whenever a field is added or moved.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(iODID);
        dest.writeString(iOID);
        dest.writeString(iMID);
        dest.writeString(iClassId);
        dest.writeString(dtCurricula_date);
        dest.writeString(iQuantity);
        dest.writeString(dUnitPrice);
        dest.writeString(dTotalPrice);
        dest.writeString(dtCreate);
        dest.writeString(iSeat);
        dest.writeString(iSeatMin);
        dest.writeString(dtDate);
        dest.writeString(sTimeStart);
        dest.writeString(sTimeEnd);
    }
}
