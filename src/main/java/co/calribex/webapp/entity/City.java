/*
 * Unlike the other entities, ids and flags here are ints and the timestamps are java.util.Date, so
 * values must already be typed when they are assigned.
 */
package co.calribex.webapp.entity;

import java.io.Serializable;
import java.util.Date;

public class City  implements Serializable{
	private static final long serialVersionUID = -552384468814290320L;
	public int iCityId;
	public int iPID;
	public int iStatus;
	public int iOrder;
	public int iDefault;
	/**
	 * toString prints these dates in Date's default text form.
	 */
	public Date dtCreate;
	public Date dtModify;
	@Override
	public String toString() {
		return "City [iCityId=" + iCityId + ", iPID=" + iPID + ", iStatus="
				+ iStatus + ", iOrder=" + iOrder + ", iDefault=" + iDefault
				+ ", dtCreate=" + dtCreate + ", dtModify=" + dtModify + "]";
	}
}
