/*
 * Extends JsonBaseModel with one Activitys object as its parameter.
 */
package co.calribex.webapp.entity.json;

import co.calribex.webapp.entity.Activitys;

public class ActivityJson extends JsonBaseModel{
    public Activitys parameter;
}
