/*
 * Holds one zone entry with its parent id, names, status, order, timestamps and the SmallZone
 * entries inside it. Every scalar is a String except the boolean isSelected, which defaults to
 * false.
 */
package co.calribex.webapp.entity;

import java.io.Serializable;
import java.util.List;

public class Zone implements Serializable {
    public String iMID;
    public String iParentID;
    public String sName;
    public String sNameEn;
    public String iStatus;
    public String iOrder;
    public String dtCreate;
    public String dtModify;
    public boolean isSelected;
    public List<SmallZone> mallList;

    /**
     * The string covers every field except isSelected. mallList is appended unquoted through its
     * own toString.
     */
    @Override
    public String toString() {
        return "Zone{" +
                "iMID='" + iMID + '\'' +
                ", iParentID='" + iParentID + '\'' +
                ", sName='" + sName + '\'' +
                ", sNameEn='" + sNameEn + '\'' +
                ", iStatus='" + iStatus + '\'' +
                ", iOrder='" + iOrder + '\'' +
                ", dtCreate='" + dtCreate + '\'' +
                ", dtModify='" + dtModify + '\'' +
                ", mallList=" + mallList +
                '}';
    }
}
