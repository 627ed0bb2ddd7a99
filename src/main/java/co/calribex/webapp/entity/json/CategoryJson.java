/*
 * Extends JsonBaseModel with a list of Category entries as its parameter.
 */
package co.calribex.webapp.entity.json;

import co.calribex.webapp.entity.Category;

import java.util.List;

public class CategoryJson extends JsonBaseModel {
    public List<Category> parameter;
}
