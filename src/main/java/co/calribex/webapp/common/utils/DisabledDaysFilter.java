package co.calribex.webapp.common.utils;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.List;

/**
 * Calendar decorator that leaves only the listed days of the month on screen selectable. The list
 * holds two-digit days of the month ("05"); every other day, and every day while the list is
 * null or empty, is drawn disabled. Call invalidateDecorators() on the calendar after a change.
 */
public class DisabledDaysFilter implements DayViewDecorator {

    public List<String> bookableDays;

    public void setBookableDays(List<String> days) {
        bookableDays = days;
    }

    public void clearBookableDays() {
        // The list belongs to the caller's month map, so it is dropped, not cleared in place.
        bookableDays = null;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        int d = day.getDay();
        String dd = d < 10 ? "0" + d : String.valueOf(d);
        return bookableDays == null || !bookableDays.contains(dd);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setDaysDisabled(true);
    }
}
