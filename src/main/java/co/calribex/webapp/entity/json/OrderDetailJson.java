/*
 * Extends JsonBaseModel with a single OrderDetail object as its parameter.
 */
package co.calribex.webapp.entity.json;

import co.calribex.webapp.entity.OrderDetail;

public class OrderDetailJson extends JsonBaseModel{
    public OrderDetail parameter;
}
