/*
 * Holds one record as public String fields plus nested lists of ActivitysTime and ActivitysFilter
 * entries, and renders the whole thing for logging through toString. Nothing runs when a field is
 * assigned, so any field may be null and no value is checked or parsed.
 */
package co.calribex.webapp.entity;

import java.util.List;

public class Activitys {


    /**
     * Every scalar field is a String, even ones that may hold numbers, so any conversion or range
     * check falls to the code that reads them.
     */
    public String iEID;
    public String iEGID;
    public String iECID;
    public String sLat;
    public String sLng;
    public String dPrice;
    public String iOrder;
    public String iHomePageOrder;
    public String iCategoryPageOrder;
    public String iFeatureWeight;
    public String sName;
    public String tDesc;
    public String sAddress;
    public String iDistrictID;
    public String sDistrict;
    public String sMallName;
    public String isFollowing;
    public String sECName;
    public String registerMemberIds;
    public String minDateTimeStart;
    public String minDateTimeEnd;
    public String maxDateTimeStart;
    public String maxDateTimeEnd;
    public String sLink4Self;
    /**
     * Kept as a list of strings, which toString prints in List's own bracket format, or as bare
     * null when unset.
     */
    public List<String> sFiles;
    public String favourite;
    /**
     * Entries are ActivitysTime objects, so their own toString output appears nested inside this
     * one.
     */
    public List<ActivitysTime> schedule;
    /**
     * tag and filter share the ActivitysFilter type, and nothing here keeps their contents apart.
     */
    public List<ActivitysFilter> tag;
    public List<ActivitysFilter> filter;

    @Override
    public String toString() {
        // Wraps String fields in single quotes but leaves lists bare, so a null name prints as
        // sName='null' while a null list prints as schedule=null.
        return "Activitys{" +
                "iEID='" + iEID + '\'' +
                ", iEGID='" + iEGID + '\'' +
                ", iECID='" + iECID + '\'' +
                ", sLat='" + sLat + '\'' +
                ", sLng='" + sLng + '\'' +
                ", dPrice='" + dPrice + '\'' +
                ", iOrder='" + iOrder + '\'' +
                ", iHomePageOrder='" + iHomePageOrder + '\'' +
                ", iCategoryPageOrder='" + iCategoryPageOrder + '\'' +
                ", iFeatureWeight='" + iFeatureWeight + '\'' +
                ", sName='" + sName + '\'' +
                ", tDesc='" + tDesc + '\'' +
                ", sAddress='" + sAddress + '\'' +
                ", iDistrictID='" + iDistrictID + '\'' +
                ", sDistrict='" + sDistrict + '\'' +
                ", sMallName='" + sMallName + '\'' +
                ", isFollowing='" + isFollowing + '\'' +
                ", sECName='" + sECName + '\'' +
                ", registerMemberIds='" + registerMemberIds + '\'' +
                ", minDateTimeStart='" + minDateTimeStart + '\'' +
                ", minDateTimeEnd='" + minDateTimeEnd + '\'' +
                ", maxDateTimeStart='" + maxDateTimeStart + '\'' +
                ", maxDateTimeEnd='" + maxDateTimeEnd + '\'' +
                ", sLink4Self='" + sLink4Self + '\'' +
                ", sFiles=" + sFiles +
                ", favourite='" + favourite + '\'' +
                ", schedule=" + schedule +
                ", tag=" + tag +
                ", filter=" + filter +
                '}';
    }
}
