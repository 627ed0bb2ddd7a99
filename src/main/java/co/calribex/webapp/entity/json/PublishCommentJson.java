/*
 * Extends JsonBaseModel with a single PublishComment object as its parameter.
 */
package co.calribex.webapp.entity.json;

import co.calribex.webapp.entity.PublishComment;

public class PublishCommentJson extends JsonBaseModel{
    public PublishComment parameter;
}
