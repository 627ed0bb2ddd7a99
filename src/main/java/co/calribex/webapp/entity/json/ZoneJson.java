/*
 * Extends JsonBaseModel with a list of Zone entries as its parameter.
 */
package co.calribex.webapp.entity.json;

import co.calribex.webapp.entity.Zone;

import java.util.List;

public class ZoneJson extends JsonBaseModel{
    public List<Zone> parameter;
}
