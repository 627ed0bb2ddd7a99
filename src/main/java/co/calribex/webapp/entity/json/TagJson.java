/*
 * Holds a TagList parameter without extending JsonBaseModel, so it has no status fields.
 */
package co.calribex.webapp.entity.json;

import co.calribex.webapp.entity.TagList;

public class TagJson {
    public TagList parameter;
}
