/*
 * Extends JsonBaseModel with a list of Station entries as its parameter.
 */
package co.calribex.webapp.entity.json;

import co.calribex.webapp.entity.Station;

import java.util.List;

public class StationJson extends JsonBaseModel{
    public List<Station> parameter;
}
