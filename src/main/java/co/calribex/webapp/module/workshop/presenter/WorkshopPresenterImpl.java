/*
 * Relays between the workshop view and WorkshopModelImpl. Load calls go to the model, and the
 * model's WorkshopCallback results are forwarded to the view. loadWorkshop sends the profile
 * request and the first course page request back to back, so their results may arrive in either
 * order. Only the profile outcome hides the loading indicator.
 */
package co.calribex.webapp.module.workshop.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.entity.Category;
import co.calribex.webapp.entity.Talent;
import co.calribex.webapp.module.workshop.contract.WorkshopContract;
import co.calribex.webapp.module.workshop.model.WorkshopModel;
import co.calribex.webapp.module.workshop.model.WorkshopModelImpl;

import java.util.List;

/**
 * The inherited field named view holds the view attached through setPresenter. Each callback
 * is dropped while it is null.
 */
public class WorkshopPresenterImpl extends PresenterHolder<WorkshopContract.WorkshopView> implements WorkshopCallback {

    private WorkshopModel model;

    public WorkshopPresenterImpl() {
        // The model is built with this presenter as its callback, so results of its own requests
        // come back here.
        model = new WorkshopModelImpl(this);
    }

    public void loadWorkshop(boolean isLogin, final String memberId, String catId, String pageIndex, String pageSize) {
        // With no view attached, no request is sent.
        if (view != null) {
            view.showLoading();

            model.loadProfile(memberId);
            model.loadCourses(isLogin, memberId, catId, pageIndex, pageSize);
        }
    }

    public void loadMoreCourses(boolean isLogin, String memberId, String catId, String pageIndex, String pageSize) {
        view.showLoadingMore();

        model.loadMoreCourses(isLogin, memberId, catId, pageIndex, pageSize);
    }

    @Override
    public void showProfile(Talent talent) {
        if (view != null) {
            // Course results do not touch the loading indicator. It ends only when the profile
            // succeeds or fails.
            view.hideLoading();

            view.showProfile(talent);
        }
    }

    @Override
    public void showProfileError() {
        if (view != null) {
            view.hideLoading();
            view.showError();
        }
    }

    @Override
    public void showCourses(List<Category> categories) {
        if (view != null) {
            view.showCourses(categories);
        }
    }

    @Override
    public void showCoursesError() {
        // A first-page course failure uses the same showError as a profile failure.
        if (view != null) {
            view.showError();
        }
    }

    @Override
    public void showMoreCourses(List<Category> categories) {
        // Empty pages are forwarded as well, and the view uses them to stop paging.
        if (view != null) {
            view.showMoreCourses(categories);
        }
    }

    @Override
    public void showMoreCoursesError() {
        if (view != null) {
            view.showMoreCoursesError();
        }
    }
}
