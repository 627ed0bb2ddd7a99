/*
 * Extends JsonBaseModel with ThemeContent items listed directly, not wrapped in a Theme.
 */
package co.calribex.webapp.entity.json;

import co.calribex.webapp.entity.ThemeContent;

import java.util.List;

public class WeekThemeJson extends JsonBaseModel{
    public List<ThemeContent> parameter;
}
