/*
 * Holds a user profile that can carry both personal details and shop details as plain public
 * fields. Every field is a String except tag and area, which hold Tag and SmallZone entries. The
 * class keeps no state beyond these fields and checks none of them, so the codes, ranges and
 * formats given in the field comments are not enforced here. It is Serializable, so each element
 * of tag and area must also be serializable whenever a Talent is written with Java serialization.
 * Workshop wraps one of these as its user field.
 */
package co.calribex.webapp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding, removing
 * or retyping a field changes that id, and Talent objects serialized before the change no longer
 * read back.
 */
public class Talent implements Serializable {

    /**
     * 用戶類型(0游客,1家長,2達人）
     */
    public String iUserType;

    /**
     * 第三方登陸id
     */
    public String sOtherUserId;
    /**
     * 手机号码
     */
    public String sPhone;
    /**
     * 邮箱
     */
    public String sEmail;
    /**
     * 商家说明
     */
    public String sShopIntroduce;
    /**
     * 商家头像地址
     */
    public String sProfilePicture;
    /**
     * 商家名称
     */
    public String sFirstName;
    /**
     * 工作地址所属区域
     */
    public String iServiceDistrictID;
    /**
     * 工作商场
     */
    public String sServiceMallID;
    /**
     * 门店地址
     */
    public String sShopAddress;
    /**
     * 门店标题
     */
    public String sShopName;
    /**
     * 门店图片  "图片A,图片B,图片C"
     */
    public String sShopPicture;
    /**
     * 门店所在地图位置经度
     */
    public String sShopAddressLng;
    /**
     * 门店所在地图位置纬度
     */
    public String sShopAddressLat;
    /**
     * 达人名字
     */
    public String sLastName;
    /**
     * 达人自我介绍
     */
    public String tIntroduce;
    /**
     * 性别(F:女,M:男)
     */
    public String sSex;
    /**
     * 紧急联系人
     */
    public String sTelphone;
    /**
     * 省份
     */
    public String sProvince;
    /**
     * 城市
     */
    public String sCity;
    /**
     * 联系地址
     */
    public String sAddress;
    /**
     * 职业
     */
    public String sProfession;
    /**
     * 达人生日 1999-08-09
     */
    public String iBirthday;
    /**
     * 达人类型 1：实体店 2.平台达人
     */
    public String iType;

    /**
     * Creation and login times are kept as unparsed strings, and this class applies no format or
     * time zone.
     */
    public String dtCreate;
    public String dtLoginTime;

    /**
     * 标签
     */
    public List<Tag> tag;

    /**
     * 服务地址
     */
    public List<SmallZone> area;

    @Override
    public String toString() {
        // Each scalar is wrapped in single quotes, so a null field prints as 'null', the same as
        // the text null would. tag and area are appended without quotes through their own
        // toString, so a null list prints as plain null.
        return "Talent{" +
                "iUserType='" + iUserType + '\'' +
                ", sOtherUserId='" + sOtherUserId + '\'' +
                ", sPhone='" + sPhone + '\'' +
                ", sEmail='" + sEmail + '\'' +
                ", sShopIntroduce='" + sShopIntroduce + '\'' +
                ", sProfilePicture='" + sProfilePicture + '\'' +
                ", sFirstName='" + sFirstName + '\'' +
                ", iServiceDistrictID='" + iServiceDistrictID + '\'' +
                ", sServiceMallID='" + sServiceMallID + '\'' +
                ", sShopAddress='" + sShopAddress + '\'' +
                ", sShopName='" + sShopName + '\'' +
                ", sShopPicture='" + sShopPicture + '\'' +
                ", sShopAddressLng='" + sShopAddressLng + '\'' +
                ", sShopAddressLat='" + sShopAddressLat + '\'' +
                ", sLastName='" + sLastName + '\'' +
                ", tIntroduce='" + tIntroduce + '\'' +
                ", sSex='" + sSex + '\'' +
                ", sTelphone='" + sTelphone + '\'' +
                ", sProvince='" + sProvince + '\'' +
                ", sCity='" + sCity + '\'' +
                ", sAddress='" + sAddress + '\'' +
                ", sProfession='" + sProfession + '\'' +
                ", iBirthday='" + iBirthday + '\'' +
                ", iType='" + iType + '\'' +
                ", dtCreate='" + dtCreate + '\'' +
                ", dtLoginTime='" + dtLoginTime + '\'' +
                ", tag=" + tag +
                ", area=" + area +
                '}';
    }
}
