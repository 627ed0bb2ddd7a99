/*
 * RecyclerView adapter for the home feed, which mixes three kinds of row chosen by each
 * MainContent's dataType: "theme", "course" and anything else, which is shown as an event.
 * getItemViewType turns dataType into 0, 1 or 2, and onCreateViewHolder passes that code to
 * createHolder to inflate the matching layout. onBindViewHolder goes through bindHolder, which
 * reads dataType again and casts the holder to the matching class, so the two dataType checks must
 * stay in step. A tap on a row reports its position to the listener set through
 * setItemClickListener.
 */
package co.calribex.webapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.calribex.webapp.R;
import co.calribex.webapp.common.callback.ItemClickListener;
import co.calribex.webapp.common.utils.glideUtil.GlideImageLoader;
import co.calribex.webapp.common.views.RoundImageView;
import co.calribex.webapp.entity.MainContent;

import java.util.List;

public class HomeContentAdapter extends RecyclerView.Adapter {

    private Context            context;
    private List<MainContent>  contents;
    private LayoutInflater     inflater;
    /**
     * Must be set before any row is tapped, because the click handlers call it directly.
     */
    private ItemClickListener  itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public HomeContentAdapter(Context context, List<MainContent> contents) {
        this.context = context;
        this.contents = contents;
        // Built once here and reused by createHolder for every row.
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * The viewType codes come from getItemViewType: 0 gives the theme layout, 1 the hot (course)
     * layout, and any other value, such as 2, the event layout.
     */
    public HomeBaseViewHolder createHolder(ViewGroup parent, int viewType) {
        HomeBaseViewHolder holder = null;
        if (0 == viewType) {
            View view = inflater.inflate(R.layout.layout_home_theme, parent, false);
            holder = new ThemeViewHolder(view);
        } else if (1 == viewType) {
            View view = inflater.inflate(R.layout.layout_home_hot, parent, false);
            holder = new HotViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.layout_home_event, parent, false);
            holder = new EventViewHolder(view);
        }

        return holder;
    }

    public void bindHolder(HomeBaseViewHolder holder, int position) {
        // For example, a dataType of "course" produced view type 1 and a HotViewHolder, so the
        // cast below holds.
        MainContent mainContent = contents.get(position);
        if ("course".equals(mainContent.dataType)) {
            HotViewHolder hotHolder = (HotViewHolder) holder;
            hotHolder.titleView.setText(mainContent.sName);
            hotHolder.locationView.setText(mainContent.sMallName);
            hotHolder.priceView.setText(mainContent.dPrice);
            // Only the first picture is loaded; an empty list leaves the image view untouched.
            if (mainContent.sPics.size() > 0) {
                GlideImageLoader.getInstance().loadCrossFade(context, mainContent.sPics.get(0),
                        hotHolder.contentImage);
            }
            hotHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the position this row was bound with; a later bind of
                    // the same holder installs a new handler.
                    itemClickListener.onItemClick(position);
                }
            });
        } else if ("theme".equals(mainContent.dataType)) {
            ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
            themeViewHolder.titleView.setText(mainContent.sName);
            themeViewHolder.descView.setText(mainContent.tDesc);
            if (mainContent.sPics.size() > 0) {
                GlideImageLoader.getInstance().loadCrossFade(context, mainContent.sPics.get(0),
                        themeViewHolder.contentImage);
            }
            // Theme rows take clicks on the frame layout, while the other two kinds use a relative
            // layout.
            themeViewHolder.frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(position);
                }
            });
        } else {
            // Every dataType other than course and theme lands here, which matches view type 2
            // from getItemViewType.
            EventViewHolder eventHolder = (EventViewHolder) holder;
            eventHolder.titleView.setText(mainContent.sName);
            eventHolder.locationView.setText(mainContent.sMallName);
            // Event rows also show the start date-time text, which course rows lack.
            eventHolder.timeView.setText(mainContent.dtDateTimeStart);
            eventHolder.priceView.setText(mainContent.dPrice);
            if (mainContent.sPics.size() > 0) {
                GlideImageLoader.getInstance().loadCrossFade(context, mainContent.sPics.get(0),
                        eventHolder.contentImage);
            }
            eventHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to createHolder; the wider return type is what RecyclerView expects.
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder this adapter makes extends HomeBaseViewHolder, so this cast holds.
        bindHolder((HomeBaseViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps dataType to the code createHolder switches on: theme is 0, course is 1, and
        // anything else is 2. A null dataType also gives 2, since equals is called on the literal.
        MainContent mainContent = contents.get(position);
        int type = -1;
        if ("theme".equals(mainContent.dataType)) {
            type = 0;
        } else if ("course".equals(mainContent.dataType)) {
            type = 1;
        } else {
            type = 2;
        }
        return type;
    }

    /**
     * Holder for theme rows: title, description, clickable frame and picture, each looked up once
     * when the holder is made.
     */
    public static class ThemeViewHolder extends HomeBaseViewHolder {
        private TextView         titleView;
        private TextView         descView;
        private FrameLayout      frameLayout;
        private RoundImageView   contentImage;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            frameLayout = (FrameLayout) itemView.findViewById(R.id.fl_item);
            contentImage = (RoundImageView) itemView.findViewById(R.id.iv_content);
        }
    }

    /**
     * Holder for course rows built from layout_home_hot.
     */
    public static class HotViewHolder extends HomeBaseViewHolder {
        private TextView            titleView;
        private TextView            locationView;
        private TextView            priceView;
        private RelativeLayout      itemLayout;
        private RoundImageView      contentImage;

        public HotViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            locationView = (TextView) itemView.findViewById(R.id.tv_location);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            contentImage = (RoundImageView) itemView.findViewById(R.id.iv_content);
        }
    }

    /**
     * Holder for event rows: the course row's views plus a time view.
     */
    public static class EventViewHolder extends HomeBaseViewHolder {
        private TextView         locationView;
        private TextView         timeView;
        private TextView         titleView;
        private RoundImageView contentImage;
        private TextView         priceView;
        private RelativeLayout   itemLayout;

        public EventViewHolder(View itemView) {
            super(itemView);
            locationView = (TextView) itemView.findViewById(R.id.tv_location);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            contentImage = (RoundImageView) itemView.findViewById(R.id.iv_content);
        }
    }

    /**
     * Common base class, so that a single bind method can take every kind of row holder.
     */
    public static class HomeBaseViewHolder extends RecyclerView.ViewHolder {
        public HomeBaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
