/*
 * Extends JsonBaseModel with a typed Avatar object as its parameter.
 */
package co.calribex.webapp.entity.json;

import co.calribex.webapp.entity.Avatar;

public class AvatarSuccessJson extends JsonBaseModel {
    public Avatar parameter;
}
