package co.calribex.webapp.entity;

import java.io.Serializable;

/**
 * Has no toString override, so it prints in Object's default form.
 */
public class Reply implements Serializable {
    /**
     * iRID	int	评价ID
     iFID	int	评价父ID
     iCID	int	课程ID
     iMemberId	int	评价人ID
     iScore	int	评分
     sContent	string	评语
     dtCreate	datetime	创建时间
     sEmail	string	邮件
     sFirstName	string	名字
     sLastName	string	姓氏
     sProfilePicture	string	头像
     */

    public String iRID;
    public String iFID;
    public String iCID;
    public String iMemberId;
    public String iScore;
    public String sContent;
    public String dtCreate;
    public String sEmail;
    public String sFirstName;
    public String sLastName;
    public String sProfilePicture;
}
