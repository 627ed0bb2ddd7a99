/*
 * Extends JsonBaseModel with a list of HomeBanner entries as its parameter.
 */
package co.calribex.webapp.entity.json;

import co.calribex.webapp.entity.HomeBanner;

import java.util.List;

public class HomeBannerJson extends JsonBaseModel {
    /**
     * 参数集合
     */
    public List<HomeBanner> parameter;
}
