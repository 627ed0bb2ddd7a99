/*
 * Holds one theme or activity entry as String fields plus a list of picture strings. There is no
 * logic here: price and start time stay strings, so any arithmetic or date handling is left to
 * callers.
 */
package co.calribex.webapp.entity;

import java.util.List;

public class ThemeContent {
    /**
     * 详情主键id
     */
    public String id;
    /**
     *  活动名称
     */
    public String sName;
    /**
     * 购物中心名称
     */
    public String sMallName;
    /**
     * 购物中心所属城市的区域
     */
    public String sDistrict;
    /**
     * 开始时间
     */
    public String dtDateTimeStart;
    /**
     * 活动价格
     */
    public String dPrice;
    /**
     * 活动图片
     */
    public List<String> sPics;
    /**
     * 数据类型(1:活动,2:主题馆)
     */
    public String dataType;
}
