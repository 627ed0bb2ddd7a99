package co.calribex.webapp.common.utils;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import co.calribex.webapp.CalriBexApplication;
import co.calribex.webapp.R;

/**
 * Date formatting and parsing. Parsers return null for text they cannot read.
 */
public class DateUtils {

    /**
     * Full time stamp, e.g. a chat message's dtCreate.
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * Minute precision, the precision of class schedule times; pairs with parseDateTime.
     */
    public static String formatDateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm" from the start of the text; seconds after it are ignored.
     */
    public static Date parseDateTime(String text) {
        return parse("yyyy-MM-dd HH:mm", text);
    }

    public static String formatDotDate(Date date) {
        return new SimpleDateFormat("yyyy.MM.dd").format(date);
    }

    /**
     * @param dayOfWeek Calendar.DAY_OF_WEEK, 1 (Sunday) to 7 (Saturday)
     */
    public static String getWeekdayName(int dayOfWeek) {
        return CalriBexApplication.getInstance().getResources()
                .getStringArray(R.array.weekday_names)[dayOfWeek - 1];
    }

    /**
     * "yyyy-MM-dd" as a calendar day, or null when it does not parse.
     */
    public static CalendarDay parseDate(String text) {
        Date date = parse("yyyy-MM-dd", text);
        return date == null ? null : CalendarDay.from(date);
    }

    private static Date parse(String pattern, String text) {
        if (text == null) {
            return null;
        }
        // parse(String, ParsePosition) returns null instead of throwing.
        return new SimpleDateFormat(pattern).parse(text, new ParsePosition(0));
    }
}
