/*
 * Holds a user's profile, token, status code and type code as public String fields. It has no
 * checks and no behaviour beyond toString, and it is Serializable so it can be passed or stored
 * whole.
 */
package co.calribex.webapp.entity;

import java.io.Serializable;

public class User implements Serializable {

    /**
     * 头像地址
     */
    public String sProfilePicture;
    /**
     * 邮箱
     */
    public String sEmail;
    /**
     * 手機号码
     */
    public String sPhone;
    /**
     * 用戶Token
     */
    public String sToken;
    /**
     * 用戶ID
     */
    public String iMID;

    /**
     * 用戶帳號狀態(1:有效,0:無效)
     */
    public String iStatus;
    /**
     * 登錄時間
     */
    public String dtLoginTime;
    /**
     * 性別(F:女,M:男)
     */
    public String sSex;
    /**
     *  登錄用戶姓名
     */
    public String sLastName;
    /**
     * 用戶名
     */
    public String sFirstName;
    /**
     * 用戶類型 （0：遊客，1：家長，2：達人）
     */
    public String iType;

    /**
     * Values are printed unquoted, so an empty and a missing field differ only slightly. An empty
     * email shows as sEmail= followed directly by a comma, while a null email shows as
     * sEmail=null.
     */
    @Override
    public String toString() {
        return "User [sProfilePicture=" + sProfilePicture + ", sEmail=" + sEmail + ", sPhone=" + sPhone + ", sToken="
                + sToken + ", iMID=" + iMID + ", iStatus=" + iStatus + ", dtLoginTime=" + dtLoginTime + ", sSex="
                + sSex + ", sLastName=" + sLastName + ", sFirstName=" + sFirstName + ", iType=" + iType + "]";
    }
}
