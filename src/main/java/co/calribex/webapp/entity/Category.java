package co.calribex.webapp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * "iMemberId":"0","sFirstName":"frist","sLastName":"last","sProfilePicture":"","sTag":"food","sTagEn":"food"
 */

public class Category implements Serializable{
    /**
     * 	iCID	                int	课程ID
     iCCID	                int	课类型ID
     iCCFID	                int	课类型父ID
     iMemberId	            int	商家ID
     sName	                string	课程名称
     sShortName             string	课程副标题
     tDesc	                text	课程介绍
     tRemark	            text	文字备注
     sPics	                string	课程图片（JSON）
     dPrice	                float	课程基准价
     sAddress               string	详细地址
     iCity	                int	城市
     iDistrictID	        int	区域ID
     iMallID	            int	商场ID
     sLat	                string	纬度
     sLng	                string	经度
     sServiceTime	        string	服务时间（JSON）
     iWeight	            int	权重
     iOrder	                int	权重
     iHot	                int	热度值
     iHomePageOrder	        int	首页排序权重
     iCategoryPageOrder	    int	列表页排序权重
     dScore	                double	评分
     iStatus	            int	状态（0-注销，1-未发布，2-正常）
     dtCreate	            datetime	创建时间
     dtModify	            datetime	最后修改时间
     sEmail	                string	登录账户
     sFirstName	            string	名字
     sLastName	            string	姓氏
     sProfilePicture	    string	头像
     sTag	                string	标签（中文）
     sTagEn	                string	标签（英文）
     sColor	                string	标签颜色
     sMall	                string	商城
     sDistrict	            string	区域
     favourite	            string	收藏标识：0未收藏，1已收藏
     favouriteDatetime	    string	收藏时间，格式：2017-11-18 22:40**/

    public String iCID;
    /**
     * Numeric fields such as iCCID, dPrice, iOrder and dScore are strings, so parse before
     * arithmetic or sorting: as text "10" sorts before "9".
     */
    public String iCCID;
    public String iCCFID;
    public String iMemberId;
    public String sName;
    public String sShortName;
    public String tDesc;
    public String tRemark;
    /**
     * sPics and sServiceTime are lists here, while Course keeps sServiceTime as one String.
     */
    public List<String> sPics;
    public String dPrice;
    public String sAddress;
    public String iCity;
    public String iDistrictID;
    public String iMallID;
    public String sLat;
    public String sLng;
    public List<String> sServiceTime;
    public String iWeight;
    public String iOrder;
    public String iHot;
    public String iHomePageOrder;
    public String iCategoryPageOrder;
    public String dScore;
    public String iStatus;
    public String dtCreate;
    public String dtModify;
    public String sEmail;
    public String sFirstName;
    public String sLastName;
    public String sProfilePicture;
    public String sTag;
    public String sTagEn;
    public String sColor;
    public String sMall;
    public String sDistrict;
    /**
     * favourite holds "0" or "1" as text per the table above; test it with "1".equals(favourite),
     * not ==.
     */
    public String favourite;
    public String favouriteDatetime;

    @Override
    public String toString() {
        // Prints sMall and sDistrict first, unlike the declaration order; fields left null print
        // as "null".
        return "Category{" +
                "sMall='" + sMall + '\'' +
                ", sDistrict='" + sDistrict + '\'' +
                ", iCID='" + iCID + '\'' +
                ", iCCID='" + iCCID + '\'' +
                ", iCCFID='" + iCCFID + '\'' +
                ", iMemberId='" + iMemberId + '\'' +
                ", sName='" + sName + '\'' +
                ", sShortName='" + sShortName + '\'' +
                ", tDesc='" + tDesc + '\'' +
                ", tRemark='" + tRemark + '\'' +
                ", sPics=" + sPics +
                ", dPrice='" + dPrice + '\'' +
                ", sAddress='" + sAddress + '\'' +
                ", iCity='" + iCity + '\'' +
                ", iDistrictID='" + iDistrictID + '\'' +
                ", iMallID='" + iMallID + '\'' +
                ", sLat='" + sLat + '\'' +
                ", sLng='" + sLng + '\'' +
                ", sServiceTime=" + sServiceTime +
                ", iWeight='" + iWeight + '\'' +
                ", iOrder='" + iOrder + '\'' +
                ", iHot='" + iHot + '\'' +
                ", iHomePageOrder='" + iHomePageOrder + '\'' +
                ", iCategoryPageOrder='" + iCategoryPageOrder + '\'' +
                ", dScore='" + dScore + '\'' +
                ", iStatus='" + iStatus + '\'' +
                ", dtCreate='" + dtCreate + '\'' +
                ", dtModify='" + dtModify + '\'' +
                ", sEmail='" + sEmail + '\'' +
                ", sFirstName='" + sFirstName + '\'' +
                ", sLastName='" + sLastName + '\'' +
                ", sProfilePicture='" + sProfilePicture + '\'' +
                ", sTag='" + sTag + '\'' +
                ", sTagEn='" + sTagEn + '\'' +
                ", sColor='" + sColor + '\'' +
                ", favourite='" + favourite + '\'' +
                ", favouriteDatetime='" + favouriteDatetime + '\'' +
                '}';
    }
}
