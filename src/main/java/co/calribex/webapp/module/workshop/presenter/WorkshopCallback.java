/*
 * Receives the outcomes of WorkshopModelImpl's three requests, with one result method and one
 * error method each for the profile, the first course page and further course pages.
 */
package co.calribex.webapp.module.workshop.presenter;

import co.calribex.webapp.entity.Category;
import co.calribex.webapp.entity.Talent;

import java.util.List;

public interface WorkshopCallback {
    void showProfile(Talent talent);
    void showCourses(List<Category> categories);

    void showCoursesError();

    void showMoreCourses(List<Category> categories);

    void showMoreCoursesError();

    void showProfileError();
}
