/*
 * Extends JsonBaseModel with a list of Chat entries as its parameter.
 */
package co.calribex.webapp.entity.json;

import co.calribex.webapp.entity.Chat;

import java.util.List;

public class ChatJson extends JsonBaseModel {
    public List<Chat> parameter;
}
