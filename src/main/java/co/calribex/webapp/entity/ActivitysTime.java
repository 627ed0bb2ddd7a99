/*
 * Keeps a start and end as raw strings, so any format or ordering rule is left to the code that
 * reads them.
 */
package co.calribex.webapp.entity;

public class ActivitysTime {
    public String dtDateTimeStart;
    public String dtDateTimeEnd;

    @Override
    public String toString() {
        return "ActivitysTime{" +
                "dtDateTimeStart='" + dtDateTimeStart + '\'' +
                ", dtDateTimeEnd='" + dtDateTimeEnd + '\'' +
                '}';
    }
}
