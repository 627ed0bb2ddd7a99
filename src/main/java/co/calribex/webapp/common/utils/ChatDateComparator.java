package co.calribex.webapp.common.utils;

import co.calribex.webapp.entity.Chat;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Orders chat rows by dtCreate (yyyy-MM-dd HH:mm:ss, as DateUtils.formatDate writes it), oldest
 * first. A missing or unparsable time sorts before every other row.
 */
public class ChatDateComparator implements Comparator<Chat> {

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    @Override
    public int compare(Chat lhs, Chat rhs) {
        return Long.compare(timeOf(lhs), timeOf(rhs));
    }

    private long timeOf(Chat chat) {
        // parse(String, ParsePosition) returns null instead of throwing.
        Date date = chat.dtCreate == null ? null : format.parse(chat.dtCreate, new ParsePosition(0));
        return date == null ? Long.MIN_VALUE : date.getTime();
    }
}
