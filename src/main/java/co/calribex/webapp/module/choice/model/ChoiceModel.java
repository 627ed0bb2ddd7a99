package co.calribex.webapp.module.choice.model;

/**
 * isLoggedIn is handed straight to BaseModel.request; when true, the member's credentials go along.
 */
public interface ChoiceModel {
    void loadChoices(boolean isLoggedIn, String page , String maxRow);
    void refreshChoices(boolean isLoggedIn, String page , String maxRow);
    void loadMoreChoices(boolean isLoggedIn, String page , String maxRow);
}
