/*
 * Fills each inbox row with the sender's picture, a name, the message text and a time label built
 * from dtCreate. The name is the shop name when present, otherwise the first and last names. The
 * time label starts as the date part when the message year is not later than now's. It is then
 * replaced by the clock time for a message from today, or by the yesterday string when the day of
 * month is one less in the same month and year.
 */
package co.calribex.webapp.adapter;

import android.content.Context;

import co.calribex.webapp.R;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.utils.glideUtil.GlideImageLoader;
import co.calribex.webapp.common.views.CircleImageView;
import co.calribex.webapp.entity.Inbox;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MessageAdapter extends BaseItemAdapter<Inbox> {

    public MessageAdapter(Context context, List<Inbox> data) {
        super(context, data, R.layout.layout_message);
    }

    @Override
    public void bindItem(CommonViewHolder holder, Inbox inbox) {
        GlideImageLoader.getInstance().loadCrossFade(context, inbox.sProfilePicture, (CircleImageView) holder
                .findView(R.id.iv_user_head));
        if (CheckUtils.isNotEmpty(inbox.sShopName)) {
            holder.setText(R.id.tv_username, inbox.sShopName);
        } else {
            // The two names are joined with no separator between them.
            holder.setText(R.id.tv_username, inbox.sFirstName + inbox.sLastName);
        }
        holder.setText(R.id.tv_message, inbox.sMessage);
        String dtCreate = inbox.dtCreate;
        Calendar msgCalendar = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        try {
            // dtCreate is expected as yyyy-MM-dd HH:mm:ss. If parsing fails, msgCalendar keeps the
            // current time, so the row is labelled as if from today.
            msgCalendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dtCreate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(now.get(Calendar.YEAR) > msgCalendar.get(Calendar.YEAR)) {
            // The date label is the text before the first space, that is, the yyyy-MM-dd part.
            String[] dates = dtCreate.split(" ");
            holder.setText(R.id.tv_time, dates[0]);
        }
        if(now.get(Calendar.YEAR) == msgCalendar.get(Calendar.YEAR)){
            String[] dates = dtCreate.split(" ");
            holder.setText(R.id.tv_time, dates[0]);
        }
        // Later checks overwrite the date label. A message at 8:03 today shows "8:03", because the
        // hour is not padded and the minute is padded to two digits.
        if(now.get(Calendar.YEAR) == msgCalendar.get(Calendar.YEAR) && now.get(Calendar.MONTH) == msgCalendar.get(Calendar.MONTH)) {
            if(now.get(Calendar.DAY_OF_MONTH) == msgCalendar.get(Calendar.DAY_OF_MONTH)) {
                holder.setText(R.id.tv_time, (msgCalendar.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", msgCalendar.get(Calendar.MINUTE))));
            }
            // Yesterday is judged only by day of month inside the same month: day 14 now and day
            // 13 in the message gives the yesterday string.
            if(now.get(Calendar.DAY_OF_MONTH) - msgCalendar.get(Calendar.DAY_OF_MONTH) == 1) {
                holder.setText(R.id.tv_time, context.getString(R.string.str_yesterday));
            }
        }
    }
}
