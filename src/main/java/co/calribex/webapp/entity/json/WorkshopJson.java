/*
 * Extends JsonBaseModel with a single Workshop object as its parameter.
 */
package co.calribex.webapp.entity.json;

import co.calribex.webapp.entity.Workshop;

public class WorkshopJson extends JsonBaseModel{
    public Workshop parameter;
}
