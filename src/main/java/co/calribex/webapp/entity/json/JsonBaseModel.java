/*
 * Holds the status, error and count fields shared by the Json classes that extend it. Each
 * subclass adds its own typed parameter field, and parameter_total defaults to zero.
 */
package co.calribex.webapp.entity.json;

public class JsonBaseModel {
    /**
     * 返回值状态
     */
    public String status;
    /**
     * 返回值信息
     */
    public String status_message;
    /**
     * 错误代码
     */
    public String error_id;
    /**
     * 错误描述
     */
    public String error_message;
    /**
     * 执法内容ID
     */
    public String status_id;
    /**
     * 返回数据条数
     */
    public int parameter_total;
}
