package co.calribex.webapp.entity;

import java.io.Serializable;
import java.util.List;

public class MainContent implements Serializable {

/**
 * dataType	string	Activitys，Course，Clubs
 id	string	Id
 sName	string	名称
 sPics	arr	活动图片
 dPrice	string	基准价
 sMallName	string	商场名称
 sDistrict	string	英文区域
 dtDateTimeStart	string	日期
 tDesc	string	描述
 */

    public String id;
    public String dataType;
    public String sName;
    /**
     * Price and start date stay strings, so parse them before use.
     */
    public String dPrice;
    public String sMallName;
    public String sDistrict;
    public String dtDateTimeStart;
    public String tDesc;
    public List<String> sPics;
}
