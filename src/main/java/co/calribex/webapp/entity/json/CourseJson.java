/*
 * Extends JsonBaseModel with a single Course object as its parameter.
 */
package co.calribex.webapp.entity.json;

import co.calribex.webapp.entity.Course;

public class CourseJson extends JsonBaseModel{
    public Course parameter;
}
