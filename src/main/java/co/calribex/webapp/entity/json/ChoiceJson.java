/*
 * Extends JsonBaseModel with a list of Choice entries as its parameter.
 */
package co.calribex.webapp.entity.json;

import co.calribex.webapp.entity.Choice;

import java.util.List;

public class ChoiceJson extends JsonBaseModel{
    public List<Choice> parameter;
}
