/*
 * Has the same fields as Category except sMall, sDistrict, sServiceTime and favouriteDatetime. It
 * has no toString, so logging it shows only Object's default class-and-hash text.
 */
package co.calribex.webapp.entity;

import java.io.Serializable;
import java.util.List;

public class Choice implements Serializable {
    public String iCID;
    public String iCCID;
    public String iCCFID;
    public String iMemberId;
    public String sName;
    public String sShortName;
    public String tDesc;
    public String tRemark;
    /**
     * Picture references arrive as a list rather than a single string.
     */
    public List<String> sPics;
    public String dPrice;
    public String sAddress;
    public String iCity;
    public String iDistrictID;
    public String iMallID;
    public String sLat;
    public String sLng;
    public String iWeight;
    public String iOrder;
    public String iHot;
    public String iHomePageOrder;
    public String iCategoryPageOrder;
    public String dScore;
    public String iStatus;
    public String dtCreate;
    public String dtModify;
    public String sEmail;
    public String sFirstName;
    public String sLastName;
    public String sProfilePicture;
    public String sTag;
    public String sTagEn;
    public String sColor;
    public String favourite;
}
