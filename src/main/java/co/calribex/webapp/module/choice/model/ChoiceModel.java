package co.calribex.webapp.module.choice.model;

/**
 * showLoading is handed straight to BaseModel.request for each call.
 */
public interface ChoiceModel {
    void loadChoices(boolean showLoading, String page , String maxRow);
    void refreshChoices(boolean showLoading, String page , String maxRow);
    void loadMoreChoices(boolean showLoading, String page , String maxRow);
}
