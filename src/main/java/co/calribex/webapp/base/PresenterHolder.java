package co.calribex.webapp.base;

/**
 * Base of all presenters. The field view holds the attached view; it is null while no view is
 * attached, and the base screens set it back to null when they are destroyed.
 */
public class PresenterHolder<V extends BaseView> {

    protected V view;

    public void setPresenter(V view) {
        this.view = view;
    }

    public void attachView(V view) {
        setPresenter(view);
    }

    public void setView(V view) {
        setPresenter(view);
    }
}
