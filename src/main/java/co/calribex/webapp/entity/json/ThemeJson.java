/*
 * Extends JsonBaseModel with one Theme, which itself wraps a list.
 */
package co.calribex.webapp.entity.json;

import co.calribex.webapp.entity.Theme;

public class ThemeJson extends JsonBaseModel {
    public Theme parameter;
}
