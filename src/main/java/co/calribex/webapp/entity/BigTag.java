/*
 * Holds one parent entry whose sonTag list nests Tag children, as the taglist sample shows, and
 * prints the whole tree through toString.
 */
package co.calribex.webapp.entity;

import java.io.Serializable;
import java.util.List;

public class BigTag implements Serializable{
	
	/**
	 * The fixed stream id keeps serialized BigTag data compatible across builds while the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = -2750837949584289268L;
	public String iID;
	public String iFatherID;
	public String sTag;
	public String sTagEn;
	public String sLogo;
	public String sDesc;
	public String sColor;
	public String iRecommend;
	public String iStatus;
	public String dtCreate;
	public String dtModify;
	/**
	 * Child entries print through Tag's own toString, so the output shows a nested Tag [...] block
	 * for each one.
	 */
	public List<Tag> sonTag;

	@Override
	public String toString() {
		return "BigTag [iID=" + iID + ", iFatherID=" + iFatherID + ", sTag="
				+ sTag + ", sTagEn=" + sTagEn + ", sLogo=" + sLogo + ", sDesc="
				+ sDesc + ", sColor=" + sColor + ", iRecommend=" + iRecommend
				+ ", iStatus=" + iStatus + ", dtCreate=" + dtCreate
				+ ", dtModify=" + dtModify + ", sonTag=" + sonTag + "]";
	}
}
