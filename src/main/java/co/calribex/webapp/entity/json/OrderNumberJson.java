/*
 * Extends JsonBaseModel with an int parameter, which stays zero when unset.
 */
package co.calribex.webapp.entity.json;

public class OrderNumberJson extends JsonBaseModel {
    public int parameter;
}
