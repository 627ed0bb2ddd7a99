/*
 * Wraps the top-level taglist array, where each BigTag carries its own sonTag list of Tag
 * children, forming a two-level tree. In the sample, iID values repeat: both top entries use 1, so
 * an id alone does not identify an entry. The child with iID 1 under sport has sTag 成人 and the one
 * with iID 1 under edu has sTag 文艺, so Tag.equals treats them as different.
 */
package co.calribex.webapp.entity;

import java.util.List;

/**
 * taglist : [{"iID":"1","iFatherID":"0","sTag":"sport","sTagEn":"sport","sLogo":"","sDesc":"","sColor":"","iRecommend":"1","iStatus":"2","dtCreate":"2017-10-27 04:52:24","dtModify":"2017-11-06 00:48:13","sonTag":[{"iID":"2","iFatherID":"1","sTag":"婴幼儿","sTagEn":"婴幼儿","sLogo":"","sDesc":"婴幼儿","sColor":"#cacaca","iRecommend":"0","iStatus":"2","dtCreate":"2017-10-27 04:52:35","dtModify":"2017-11-06 00:56:02"},{"iID":"5","iFatherID":"1","sTag":"中小学生","sTagEn":"中小学生","sLogo":"","sDesc":"中小学生","sColor":"#428bca","iRecommend":"0","iStatus":"2","dtCreate":"2017-10-27 05:00:03","dtModify":"2017-11-06 01:00:32"},{"iID":"1","iFatherID":"1","sTag":"成人","sTagEn":"成人","sLogo":"","sDesc":"成人","sColor":"#9dd943","iRecommend":"0","iStatus":"2","dtCreate":"2017-10-27 04:52:24","dtModify":"2017-11-06 00:48:13"},{"iID":"3","iFatherID":"1","sTag":"中老年","sTagEn":"中老年","sLogo":"","sDesc":"中老年","sColor":"#e26060","iRecommend":"0","iStatus":"2","dtCreate":"2017-10-27 04:52:44","dtModify":"2017-11-06 00:58:46"}]},{"iID":"1","iFatherID":"0","sTag":"edu","sTagEn":"edu","sLogo":"","sDesc":"","sColor":"","iRecommend":"1","iStatus":"2","dtCreate":"2017-10-27 04:52:24","dtModify":"2017-11-06 00:48:13","sonTag":[{"iID":"1","iFatherID":"1","sTag":"文艺","sTagEn":"成人","sLogo":"","sDesc":"成人","sColor":"#9dd943","iRecommend":"0","iStatus":"2","dtCreate":"2017-10-27 04:52:24","dtModify":"2017-11-06 00:48:13"},{"iID":"3","iFatherID":"1","sTag":"中老年智","sTagEn":"中老年智","sLogo":"","sDesc":"中老年智","sColor":"#e26060","iRecommend":"0","iStatus":"2","dtCreate":"2017-10-27 04:52:44","dtModify":"2017-11-06 00:58:46"},{"iID":"5","iFatherID":"1","sTag":"中小学生智","sTagEn":"中小学生","sLogo":"","sDesc":"中小学生","sColor":"#428bca","iRecommend":"0","iStatus":"2","dtCreate":"2017-10-27 05:00:03","dtModify":"2017-11-06 01:00:32"}]}]
 */

public class TagList {
    /**
     * Stays null unless something assigns it, so iterating it directly would throw. Unlike BigTag
     * and Tag, this wrapper is not Serializable.
     */
    public List<BigTag> taglist;
}
