package co.calribex.webapp.entity;

import java.io.Serializable;

public class Inbox implements Serializable {


    /**
     * type	string	类型
     sEmail	string	邮箱
     sFirstName	string	店名
     sLastName	string	店名
     sMessage	string	消息
     dtCreate	string	时间
     unread_cnt	string	未读消息数量
     sShopName	string	商家店名
     */

    public String type;
    public String iOtherMID;
    public String sEmail;
    public String sFirstName;
    public String sLastName;
    public String sMessage;
    public String dtCreate;
    /**
     * Unread count arrives as a string, so parse it before numeric checks.
     */
    public String unread_cnt;
    public String sShopName;
    public String sProfilePicture;
}
