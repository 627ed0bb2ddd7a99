package co.calribex.webapp.entity;

public class WechatPayInfo {
    // app_id
    // merchant_id
    // single_order_id
    // nonce_str
    // Signature
    // timestamp
    //prepayid
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    /**
     * timestamp is an int while the other fields are strings; its value must fit an int.
     */
    public int timestamp;
    public String paySign;
}
