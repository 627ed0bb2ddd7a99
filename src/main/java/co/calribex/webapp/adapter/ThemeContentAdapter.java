/*
 * RecyclerView adapter for a theme's content list with two kinds of row: items whose dataType is
 * "course" use the hot layout, and every other item uses the event layout. getItemViewType returns
 * 0 for course and 1 otherwise, and createHolder inflates and wraps the matching layout.
 * bindHolder checks dataType again before casting, so both checks must agree. Tapping a row passes
 * its position to the listener from setItemClickListener.
 */
package co.calribex.webapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.calribex.webapp.R;
import co.calribex.webapp.common.callback.ItemClickListener;
import co.calribex.webapp.common.utils.glideUtil.GlideImageLoader;
import co.calribex.webapp.common.views.RoundImageView;
import co.calribex.webapp.entity.ThemeContent;

import java.util.List;

public class ThemeContentAdapter extends RecyclerView.Adapter {

    private Context           context;
    private List<ThemeContent> contents;
    /**
     * Must be set before any row is clicked, because the click handlers call it directly.
     */
    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ThemeContentAdapter(Context context, List<ThemeContent> contents) {
        this.context = context;
        this.contents = contents;
    }

    /**
     * Shared base class, so that bindHolder can accept either kind of holder.
     */
    static class ThemeBaseViewHolder extends RecyclerView.ViewHolder {
        public ThemeBaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Views of the course row, found once when the holder is made.
     */
    static class ThemeCourseViewHolder extends ThemeBaseViewHolder {
        private RoundImageView   contentImage;
        private TextView         titleView;
        private TextView         locationView;
        private TextView         priceView;
        private RelativeLayout   itemLayout;

        public ThemeCourseViewHolder(View itemView) {
            super(itemView);
            contentImage = (RoundImageView) itemView.findViewById(R.id.iv_content);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            locationView = (TextView) itemView.findViewById(R.id.tv_location);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item);
        }
    }

    /**
     * Views of the event row: the course row's views plus a time field.
     */
    static class ThemeEventViewHolder extends ThemeBaseViewHolder {
        private RoundImageView   contentImage;
        private TextView         titleView;
        private TextView         locationView;
        private TextView         timeView;
        private TextView         priceView;
        private RelativeLayout   itemLayout;

        public ThemeEventViewHolder(View itemView) {
            super(itemView);
            contentImage = (RoundImageView) itemView.findViewById(R.id.iv_content);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            locationView = (TextView) itemView.findViewById(R.id.tv_location);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item);
        }
    }

    /**
     * 0 is the course code from getItemViewType; any other code gets the event layout. Each call
     * looks up a LayoutInflater from the context.
     */
    public ThemeBaseViewHolder createHolder(ViewGroup parent, int viewType) {
        ThemeBaseViewHolder holder = null;
        if(0 == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_home_hot, parent, false);
            holder = new ThemeCourseViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_home_event, parent, false);
            holder = new ThemeEventViewHolder(view);
        }

        return holder;
    }

    public void bindHolder(ThemeBaseViewHolder holder, int position) {
        final ThemeContent themeContent = contents.get(position);
        // A course item had view type 0, so holder is a ThemeCourseViewHolder here.
        if("course".equals(themeContent.dataType)) {
            ThemeCourseViewHolder viewHolder = (ThemeCourseViewHolder) holder;
            viewHolder.titleView.setText(themeContent.sName);
            viewHolder.locationView.setText(themeContent.sMallName);
            viewHolder.priceView.setText(themeContent.dPrice);
            // Only the first picture is shown; an empty list skips the load.
            if(themeContent.sPics.size() > 0) {
                GlideImageLoader.getInstance().loadCrossFade(context, themeContent.sPics.get(0),
                        viewHolder.contentImage);
            }
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the position this row was bound with; a later bind of
                    // the same holder installs a new handler.
                    itemClickListener.onItemClick(position);
                }
            });
        } else {
            // Any dataType other than course got view type 1 and an event holder.
            ThemeEventViewHolder viewHolder = (ThemeEventViewHolder) holder;
            viewHolder.titleView.setText(themeContent.sName);
            viewHolder.locationView.setText(themeContent.sMallName);
            // Event rows also show the start date-time text.
            viewHolder.timeView.setText(themeContent.dtDateTimeStart);
            viewHolder.priceView.setText(themeContent.dPrice);
            if(themeContent.sPics.size() > 0) {
                GlideImageLoader.getInstance().loadCrossFade(context, themeContent.sPics.get(0),
                        viewHolder.contentImage);
            }
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder from createHolder extends ThemeBaseViewHolder, so this cast holds.
        bindHolder((ThemeBaseViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null or any other dataType gives 1, since equals is called on the literal.
        return "course".equals(contents.get(position).dataType) ? 0 : 1;
    }
}
