/*
 * Carries one record of public String fields and supports Java serialization; toString lists every
 * field in a bracketed, unquoted form for logging.
 */
package co.calribex.webapp.entity;

import java.io.Serializable;

/**
 * Ask : {"iUserId":"auto1522780",
 * "iID":"auto1522780",
 * "iObjectType":"Activity",
 * "iObjectId":"6",
 * "iUserType":"Member",
 * "iUserId":"2",
 * "iFatherId":"0",
 * "sContent":"这是测试AUTO",
 * "iTime":"1522780"
 * "user_avatar":"asdasd",
 * "user_name":"ASDASD"，
 * "datetime":"ASDASD"}"
 */

public class Ask implements Serializable{

	/**
	 * This fixed stream id keeps serialized forms readable across builds while the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = -6016910980006142654L;
	public String iID;
	public String iObjectType;
	public String iObjectId;
	public String iUserType;
	public String iUserId;
	public String iFatherId;
	public String sContent;
	public String iTime;
	public String user_avatar;
	public String user_name;
	public String datetime;

	@Override
	public String toString() {
		// Values are printed without quotes, so a null field and the literal text null look the
		// same in the output.
		return "Ask [iID=" + iID + ", iObjectType=" + iObjectType
				+ ", iObjectId=" + iObjectId + ", iUserType=" + iUserType
				+ ", iUserId=" + iUserId + ", iFatherId=" + iFatherId
				+ ", sContent=" + sContent + ", iTime=" + iTime 
				+ ", user_avatar=" + user_avatar 
				+ ", user_name=" + user_name 
				+ ", datetime=" + datetime +"]";
	}
}
