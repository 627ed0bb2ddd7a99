package co.calribex.webapp.entity;

/**
 * Not Serializable, though its nested reply is.
 */
public class Comment {
    /**
     * iRID	int	评价ID
     iFID	int	0
     iCID	int	课程ID
     iMemberId	int	评价人ID
     iScore	int	评分
     sContent	string	评语
     dtCreate	datetime	创建时间
     sEmail	string	邮件
     sFirstName	string	名字
     sLastName	string	姓氏
     sProfilePicture	string	头像
     reply	Reply	回复评价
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
    /**
     * One level only: Reply has no reply field, so nesting stops there.
     */
    public Reply reply;

    @Override
    public String toString() {
        // Reply overrides no toString, so reply prints in Object's default class@hash form.
        return "Comment{" +
                "iRID='" + iRID + '\'' +
                ", iFID='" + iFID + '\'' +
                ", iCID='" + iCID + '\'' +
                ", iMemberId='" + iMemberId + '\'' +
                ", iScore='" + iScore + '\'' +
                ", sContent='" + sContent + '\'' +
                ", dtCreate='" + dtCreate + '\'' +
                ", sEmail='" + sEmail + '\'' +
                ", sFirstName='" + sFirstName + '\'' +
                ", sLastName='" + sLastName + '\'' +
                ", sProfilePicture='" + sProfilePicture + '\'' +
                ", reply=" + reply +
                '}';
    }
}
