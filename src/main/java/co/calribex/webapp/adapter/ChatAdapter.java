/*
 * Backs a ListView of chat messages with two row layouts, received and sent, chosen for each item
 * by getItemViewType. getView first parses the message's dtCreate into the shared messageTime
 * calendar. It then either inflates a new row and stores its holder as the view tag, or reuses the
 * tag of a recycled row, and calls the matching bind method. Both bind methods read messageTime,
 * so the parse in getView must run before them. The "today" used to choose between a time,
 * "yesterday", a month-day stamp or the raw string is fixed when the adapter is constructed.
 */
package co.calribex.webapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.calribex.webapp.R;
import co.calribex.webapp.common.utils.glideUtil.GlideImageLoader;
import co.calribex.webapp.common.views.CircleImageView;
import co.calribex.webapp.entity.Chat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ChatAdapter extends BaseAdapter{

    /**
     * Row types returned by getItemViewType; ListView requires them to lie in 0 to
     * getViewTypeCount() - 1.
     */
    private final int viewTypeReceive = 0;
    private final int viewTypeSend = 1;
    /**
     * One Calendar is reused for every row; getView overwrites messageTime before each bind, so
     * its value only means something during that call.
     */
    private Calendar today;
    private Calendar messageTime;
    /**
     * Snapshot of the date at construction time; all rows are compared against it, so "today" does
     * not advance while this adapter lives.
     */
    private int currentYear, currentMonth, currentDay;


    private LayoutInflater inflater;
    private Context context;
    private List<Chat> chats;

    public ChatAdapter(Context context, List<Chat> chats) {
        this.context = context;
        this.chats = chats;
        this.inflater = LayoutInflater.from(this.context);

        messageTime = Calendar.getInstance();
        today = Calendar.getInstance();
        currentYear = today.get(Calendar.YEAR);
        currentMonth = today.get(Calendar.MONTH);
        currentDay = today.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public int getCount() {
        return chats.size();
    }

    @Override
    public Object getItem(int position) {
        return chats.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Chat chat = chats.get(position);


        try {
            // dtCreate is parsed with the device's default time zone and locale. If parsing fails,
            // the trace is printed and messageTime keeps the previous row's time, or the
            // construction time for the first row, and that value then drives the label.
            messageTime.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(chat.dtCreate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The type is computed once per call and picks both the layout to inflate and the holder
        // class to cast the tag to. Because getViewTypeCount reports two, ListView only passes
        // back a convertView of the same type, so the cast matches.
        int viewType = getItemViewType(position);
        if (convertView == null) {
            switch (viewType){
                case viewTypeReceive:
                    convertView = inflater.inflate(R.layout.layout_chat_receive, parent, false);
                    ReceiveViewHolder receiveHolder = new ReceiveViewHolder();
                    receiveHolder.headImage = (CircleImageView) convertView.findViewById(R.id.iv_head);
                    receiveHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                    receiveHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);

                    bindReceiveViewHolder(chat,receiveHolder);
                    convertView.setTag(receiveHolder);
                    break;
                case viewTypeSend:
                    convertView = inflater.inflate(R.layout.layout_chat_send, parent, false);
                    SendViewHolder sendHolder = new SendViewHolder();
                    sendHolder.headImage = (CircleImageView) convertView.findViewById(R.id.iv_head);
                    sendHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                    sendHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
                    sendHolder.loadingBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);

                    bindSendViewHolder(chat,sendHolder);
                    convertView.setTag(sendHolder);
                    break;
            }
        } else {
            switch (viewType){
                case viewTypeReceive:
                    ReceiveViewHolder receiveHolder = (ReceiveViewHolder) convertView.getTag();
                    bindReceiveViewHolder(chat,receiveHolder);
                    break;
                case viewTypeSend:
                    SendViewHolder sendHolder = (SendViewHolder) convertView.getTag();
                    bindSendViewHolder(chat,sendHolder);
                    break;
            }
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Only a type equal to "shou" selects the received layout; any other value, including
        // null, gives the sent layout.
        if ("shou".equals(chats.get(position).type)){
            return  viewTypeReceive;
        }else {
            return viewTypeSend;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Fills a received row and picks its time label from messageTime against the date captured at
     * construction. The raw dtCreate string is the default. Same month and day gives H:mm with a
     * padded minute, e.g. 9:05. Same month and an earlier day gives MM-dd H:mm, e.g. month index
     * 2, day 7 gives "03-07 9:05", which is then replaced by the yesterday string when the days
     * differ by exactly one. Same year and an earlier month also gives MM-dd H:mm.
     */
    private void bindReceiveViewHolder(Chat chat,ReceiveViewHolder holder){
        GlideImageLoader.getInstance().loadCrossFade(context,chat.sProfilePicture,holder.headImage);
        holder.contentText.setText(chat.sMessage);
        holder.timeText.setText(chat.dtCreate);
        // Messages from an earlier year, and any dated after today, keep the raw dtCreate text set
        // above.
        if (currentYear > messageTime.get(Calendar.YEAR)){
            holder.timeText.setText(chat.dtCreate);
        }
        if (currentYear == messageTime.get(Calendar.YEAR) && currentMonth == messageTime.get(Calendar.MONTH)){
            if (currentDay == messageTime.get(Calendar.DAY_OF_MONTH)){
                holder.timeText.setText(messageTime.get(Calendar.HOUR_OF_DAY)+":"+
                        (messageTime.get(Calendar.MINUTE) < 10 ? "0"+messageTime.get(Calendar.MINUTE) : messageTime.get(Calendar.MINUTE)));
            }
            if (currentDay > messageTime.get(Calendar.DAY_OF_MONTH)){
                // Calendar.MONTH is zero-based, hence the +1; month and day are zero-padded to two
                // digits but the hour is not.
                String month = messageTime.get(Calendar.MONTH) + 1 < 10 ? "0"+(messageTime.get(Calendar.MONTH) + 1) : String.valueOf(messageTime.get(Calendar.MONTH) + 1);
                String day = messageTime.get(Calendar.DAY_OF_MONTH) < 10 ? "0"+messageTime.get(Calendar.DAY_OF_MONTH) : String.valueOf(messageTime.get(Calendar.DAY_OF_MONTH));
                holder.timeText.setText(month+"-"+day+" "+ messageTime.get(Calendar.HOUR_OF_DAY)+":"+
                        (messageTime.get(Calendar.MINUTE) < 10 ? "0"+messageTime.get(Calendar.MINUTE) : messageTime.get(Calendar.MINUTE)));
            }
            // Checked last, so for a message from the previous day of this month it overwrites the
            // MM-dd stamp set just above.
            if ((currentDay - messageTime.get(Calendar.DAY_OF_MONTH)) == 1){
                holder.timeText.setText(context.getResources().getString(R.string.str_yesterday));
            }
        }else if (currentYear == messageTime.get(Calendar.YEAR) && currentMonth >= messageTime.get(Calendar.MONTH)){
            String month = messageTime.get(Calendar.MONTH) + 1 < 10 ? "0"+(messageTime.get(Calendar.MONTH) + 1) : String.valueOf(messageTime.get(Calendar.MONTH) + 1);
            String day = messageTime.get(Calendar.DAY_OF_MONTH) < 10 ? "0"+messageTime.get(Calendar.DAY_OF_MONTH) : String.valueOf(messageTime.get(Calendar.DAY_OF_MONTH));
            holder.timeText.setText(month+"-"+day+" "+ messageTime.get(Calendar.HOUR_OF_DAY)+":"+
                    (messageTime.get(Calendar.MINUTE) < 10 ? "0"+messageTime.get(Calendar.MINUTE) : messageTime.get(Calendar.MINUTE)));
        }

    }

    /**
     * Holder stored in the row's tag; its fields are filled once in getView when the row is
     * inflated.
     */
    static class ReceiveViewHolder{
        private CircleImageView headImage;
        private TextView contentText,timeText;
    }

    /**
     * Applies the same time-label rules as bindReceiveViewHolder. It also sets the progress bar on
     * every bind, because recycled rows may carry the previous message's state. The bar is VISIBLE
     * while isSending is true and GONE otherwise, which frees its space.
     */
    private void bindSendViewHolder(Chat chat,SendViewHolder holder){
        if (chat.isSending){
            holder.loadingBar.setVisibility(View.VISIBLE);
        }else {
            holder.loadingBar.setVisibility(View.GONE);
        }

        GlideImageLoader.getInstance().loadCrossFade(context,chat.sProfilePicture,holder.headImage);
        holder.contentText.setText(chat.sMessage);
        holder.timeText.setText(chat.dtCreate);
        if (currentYear > messageTime.get(Calendar.YEAR)){
            holder.timeText.setText(chat.dtCreate);
        }
        if (currentYear == messageTime.get(Calendar.YEAR) && currentMonth == messageTime.get(Calendar.MONTH)){
            if (currentDay == messageTime.get(Calendar.DAY_OF_MONTH)){
                holder.timeText.setText(messageTime.get(Calendar.HOUR_OF_DAY)+":"+
                        (messageTime.get(Calendar.MINUTE) < 10 ? "0"+messageTime.get(Calendar.MINUTE) : messageTime.get(Calendar.MINUTE)));
            }
            if (currentDay > messageTime.get(Calendar.DAY_OF_MONTH)){
                String month = messageTime.get(Calendar.MONTH) + 1 < 10 ? "0"+(messageTime.get(Calendar.MONTH) + 1) : String.valueOf(messageTime.get(Calendar.MONTH) + 1);
                String day = messageTime.get(Calendar.DAY_OF_MONTH) < 10 ? "0"+messageTime.get(Calendar.DAY_OF_MONTH) : String.valueOf(messageTime.get(Calendar.DAY_OF_MONTH));
                holder.timeText.setText(month+"-"+day+" "+ messageTime.get(Calendar.HOUR_OF_DAY)+":"+
                        (messageTime.get(Calendar.MINUTE) < 10 ? "0"+messageTime.get(Calendar.MINUTE) : messageTime.get(Calendar.MINUTE)));
            }
            if ((currentDay - messageTime.get(Calendar.DAY_OF_MONTH)) == 1){
                holder.timeText.setText(context.getResources().getString(R.string.str_yesterday));
            }
        }else if (currentYear == messageTime.get(Calendar.YEAR) && currentMonth >= messageTime.get(Calendar.MONTH)){
            String month = messageTime.get(Calendar.MONTH) + 1 < 10 ? "0"+(messageTime.get(Calendar.MONTH) + 1) : String.valueOf(messageTime.get(Calendar.MONTH) + 1);
            String day = messageTime.get(Calendar.DAY_OF_MONTH) < 10 ? "0"+messageTime.get(Calendar.DAY_OF_MONTH) : String.valueOf(messageTime.get(Calendar.DAY_OF_MONTH));
            holder.timeText.setText(month+"-"+day+" "+ messageTime.get(Calendar.HOUR_OF_DAY)+":"+
                    (messageTime.get(Calendar.MINUTE) < 10 ? "0"+messageTime.get(Calendar.MINUTE) : messageTime.get(Calendar.MINUTE)));
        }

    }

    /**
     * Differs from ReceiveViewHolder only by the progress bar that exists only in the sent layout.
     */
    static class SendViewHolder{
        private CircleImageView headImage;
        private TextView contentText,timeText;
        private ProgressBar loadingBar;
    }
}
