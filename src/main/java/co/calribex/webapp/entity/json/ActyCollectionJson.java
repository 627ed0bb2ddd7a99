/*
 * Extends JsonBaseModel with a list of Activitys as its parameter.
 */
package co.calribex.webapp.entity.json;

import co.calribex.webapp.entity.Activitys;

import java.util.List;

public class ActyCollectionJson extends JsonBaseModel{
    public List<Activitys> parameter;
}
