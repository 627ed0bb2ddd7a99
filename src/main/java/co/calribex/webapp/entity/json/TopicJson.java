/*
 * Extends JsonBaseModel with a list of Topic entries as its parameter.
 */
package co.calribex.webapp.entity.json;

import co.calribex.webapp.entity.Topic;

import java.util.List;

public class TopicJson extends JsonBaseModel{
    public List<Topic> parameter;
}
