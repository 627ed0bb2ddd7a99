/*
 * Extends JsonBaseModel with a list of MainContent entries as its parameter.
 */
package co.calribex.webapp.entity.json;

import co.calribex.webapp.entity.MainContent;

import java.util.List;

public class MainContentJson extends JsonBaseModel{
    public List<MainContent> parameter;
}
