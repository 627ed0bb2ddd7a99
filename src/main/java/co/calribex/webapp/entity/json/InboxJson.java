/*
 * Extends JsonBaseModel with a list of Inbox entries as its parameter.
 */
package co.calribex.webapp.entity.json;

import co.calribex.webapp.entity.Inbox;

import java.util.List;

public class InboxJson extends JsonBaseModel{
    public List<Inbox> parameter;
}
