/*
 * Shows Category entries in a RecyclerView using the same row layout and fields as
 * CategoryAdapter: name, short name, formatted price, a learner count fixed at "0", and the first
 * picture. onCreateViewHolder inflates the row against its parent, the holder caches the child
 * views, and onBindViewHolder fills them from the entry at the given position. A row tap sends
 * that bound position to the ItemClickListener, provided the listener was set before the bind.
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
import co.calribex.webapp.entity.Category;

import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.CategoryListViewHolder>{

    private LayoutInflater inflater;
    private Context context;
    /**
     * The caller's list is stored as is; its size drives getItemCount, and onBindViewHolder
     * indexes into it directly.
     */
    private List<Category> categories;
    private ItemClickListener onItemClickListener;

    public CategoryListAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Takes effect only for rows bound afterwards, since the click handler is attached inside
     * onBindViewHolder.
     */
    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public CategoryListViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Passing the parent with attachToRoot false lets the root's layout size attributes
        // resolve against the RecyclerView without adding the view; the RecyclerView attaches it
        // itself.
        View view = inflater.inflate(R.layout.layout_category_item, parent, false);
        return new CategoryListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryListViewHolder holder, final int position) {
        Category category = categories.get(position);
        holder.nameText.setText(category.sName);
        holder.contentText.setText(category.sShortName);
        // str_price is used as a format pattern with dPrice; str_learn_num always receives the
        // literal "0".
        holder.discountText.setText(String.format(this.context.getString(R.string.str_price), category.dPrice));
        holder.learnText.setText(String.format(this.context.getString(R.string.str_learn_num), "0"));
        // The row image comes from the first entry of sPics and is skipped when sPics is empty.
        if (category.sPics.size() > 0) {
            GlideImageLoader.getInstance().loadCrossFade(context,category.sPics.get(0),holder.imageView);
        }
        // When no listener is set, the row is left without a new handler, so a recycled view may
        // still carry one from an earlier bind.
        if (null != onItemClickListener){
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(position);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Caches the row's views once per inflation so that binding only sets text and images.
     */
    public static class CategoryListViewHolder extends RecyclerView.ViewHolder{

        private TextView nameText,contentText,discountText,learnText;
        private RelativeLayout itemLayout;
        private RoundImageView imageView;

        public CategoryListViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            discountText = (TextView) itemView.findViewById(R.id.tv_discount);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            learnText = (TextView) itemView.findViewById(R.id.tv_learn);
            imageView = (RoundImageView) itemView.findViewById(R.id.iv_content);
        }
    }
}
