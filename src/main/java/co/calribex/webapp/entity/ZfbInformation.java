/*
 * Adds a plain String parameter to JsonBaseModel's shared status fields.
 */
package co.calribex.webapp.entity;

import co.calribex.webapp.entity.json.JsonBaseModel;

public class ZfbInformation extends JsonBaseModel{
    public String parameter;
}
