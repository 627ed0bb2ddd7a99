/*
 * Extends JsonBaseModel with a list of Comment entries as its parameter.
 */
package co.calribex.webapp.entity.json;

import co.calribex.webapp.entity.Comment;

import java.util.List;

public class CommentJson extends JsonBaseModel {
    public List<Comment> parameter;
}
