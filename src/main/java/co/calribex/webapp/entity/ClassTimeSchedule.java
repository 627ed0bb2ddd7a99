/*
 * Holds one time slot, including the seat counts and remainSeat, as unparsed strings, and serves
 * as the element type of Course's ClassSchedule list.
 */
package co.calribex.webapp.entity;

import java.io.Serializable;

public class ClassTimeSchedule implements Serializable {
    public String iCLID;
    public String iCOID;
    public String sCode;
    public String sBatchCode;
    public String dtDate;
    public String sTimeStart;
    public String sTimeEnd;
    public String iSeat;
    public String iSeatMin;
    public String iStatus;
    public String dtCreate;
    public String dtModify;
    public String remainSeat;


}
