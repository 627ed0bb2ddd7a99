/*
 * Extends JsonBaseModel with one WechatPayInfo object as its parameter.
 */
package co.calribex.webapp.entity.json;

import co.calribex.webapp.entity.WechatPayInfo;

public class WechatPayInfoJson extends JsonBaseModel {
    public WechatPayInfo parameter;
}
