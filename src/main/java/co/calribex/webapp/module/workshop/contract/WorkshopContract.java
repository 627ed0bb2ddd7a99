/*
 * Declares the callbacks the workshop view offers its presenter: the profile and first course
 * page, the loading-more state, later course pages, and their errors.
 */
package co.calribex.webapp.module.workshop.contract;

import co.calribex.webapp.base.BaseView;
import co.calribex.webapp.entity.Category;
import co.calribex.webapp.entity.Talent;

import java.util.List;

public class WorkshopContract {
    public interface WorkshopView extends BaseView {
        void showError();

        void showProfile(Talent talent);
        void showCourses(List<Category> categories);

        void showLoadingMore();

        void showMoreCourses(List<Category> categories);

        void showMoreCoursesError();
    }
}
