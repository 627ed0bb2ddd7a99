/*
 * Holds one entry of eight string fields and is Serializable without a declared serialVersionUID,
 * so its stream id is computed from the class shape and changes whenever fields change.
 */
package co.calribex.webapp.entity;

import java.io.Serializable;

public class SmallZone implements Serializable {
    public String iMID;
    public String iParentID;
    public String sName;
    public String sNameEn;
    public String iStatus;
    public String iOrder;
    public String dtCreate;
    public String dtModify;

    @Override
    public String toString() {
        // Quotes every value, so a null field shows as 'null' inside the braces.
        return "SmallZone{" +
                "iMID='" + iMID + '\'' +
                ", iParentID='" + iParentID + '\'' +
                ", sName='" + sName + '\'' +
                ", sNameEn='" + sNameEn + '\'' +
                ", iStatus='" + iStatus + '\'' +
                ", iOrder='" + iOrder + '\'' +
                ", dtCreate='" + dtCreate + '\'' +
                ", dtModify='" + dtModify + '\'' +
                '}';
    }
}
