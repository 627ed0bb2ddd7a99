/*
 * Holds one tutor record as public String fields, with a toString that prints each value unquoted.
 */
package co.calribex.webapp.entity;

import java.io.Serializable;

public class Tutor implements Serializable {
	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized Tutor
	 * objects fail to deserialize.
	 */
	private static final long serialVersionUID = 7630773137634134074L;
	public String iTTID;
    public String iWSID;
    public String sTTName;
    public String sTTPhone;
    public String sTTPhotoPath;
    public String sTTDesc;
    public String iMain;
    public String iStatus;
    public String iOrder;
    public String dtCreate;

    @Override
    public String toString() {
        return "Tutor [iTTID=" + iTTID + ", iWSID=" + iWSID + ", sTTName=" + sTTName + ", sTTPhone=" + sTTPhone
                + ", sTTPhotoPath=" + sTTPhotoPath + ", sTTDesc=" + sTTDesc + ", iMain=" + iMain
                + ", iStatus=" + iStatus + ", iOrder=" + iOrder + ", dtCreate=" + dtCreate + "]";
    }
}
