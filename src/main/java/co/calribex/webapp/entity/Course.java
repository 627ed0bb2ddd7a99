package co.calribex.webapp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable without an explicit serialVersionUID, so any field change makes older serialized
 * Course data unreadable.
 */
public class Course implements Serializable {
    /**
     * iCID	int	课程ID
     iCCID	int	课类型ID
     iCCFID	int	课程类型id
     iMemberId	int	商家ID
     sName	string	课程名称
     sShortName	string	短标题
     tDesc	text	课程介绍
     tIntroduce	text	更多简介
     sPics	JSON	轮播图片
     dPrice	float	基准价
     sAddress	string	详细地址
     sMall	string	所属商城
     sMallEn	string	英文商场
     sLat	string	纬度
     sLng	string	经度
     sServiceTime	string	服务时间（JSON）
     sDistrict	string	中文区域
     sDistrictEn	string	英文区域
     iWeight	int	权重
     iOrder	int	权重
     iHot	int	热度
     iHomePageOrder	int	首页人气权重
     iCategoryPageOrder	int	列表页默认排序
     dScore	float	评分
     iStatus	int	状态
     dtCreate	datetime	创建时间
     dtModify	datetime	最后修改时间
     sEmail	string	登陆账号
     sFirstName	string	商家名字
     sLastName	string	商家姓氏
     sProfilePicture	string	商家头像
     ClassSchedule	array	课程时间表
     */
    public String iCID;
    public String iCCID;
    public String iCCFID;
    public String iMemberId;
    public String sName;
    public String sShortName;
    public String tDesc;
    public String tIntroduce;
    public String sShopAddress;
    public String sShopPicture;
    public String sShopName;
    public List<String> sPics;
    public String dPrice;
    public String sAddress;
    public String sMall;
    public String sMallEn;
    public String sLat;
    public String sLng;
    /**
     * A single String here, while Category holds sServiceTime as List<String>.
     */
    public String sServiceTime;
    public String sDistrict;
    public String sDistrictEn;
    public String iOrder;
    public String iWeight;
    public String iHot;
    public String iHomePageOrder;
    public String iCategoryPageOrder;
    public String dScore;
    public String iStatus;
    public String dtCreate;
    public String dtModify;
    public String sEmail;
    public String iCity;
    public String iDistrictID;
    public String iMallID;
    public String sFirstName;
    public String sLastName;
    public String sProfilePicture;
    public String favourite;
    /**
     * Each ClassTimeSchedule must stay Serializable for this object to serialize.
     */
    public List<ClassTimeSchedule> ClassSchedule;

    public String tRemark;
    public String sTelphone;
}
