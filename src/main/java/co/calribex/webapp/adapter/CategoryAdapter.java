/*
 * Binds a list of Category entries into RecyclerView rows, showing each one's name, short name,
 * formatted price, a learner count fixed at "0" and the first picture. The holder resolves its
 * child views once per inflated row, and onBindViewHolder writes into them on every bind. A tap on
 * a row calls the ItemClickListener with the position captured at bind time, but only if the
 * listener was set before that row was bound.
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

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>{

    private LayoutInflater inflater;
    private Context context;
    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read the caller's current
     * list, and indexes must stay within its size between notify calls.
     */
    private List<Category> categories;
    private ItemClickListener onItemClickListener;

    /**
     * Rows that are already bound do not pick up a listener set later, because onBindViewHolder
     * attaches handlers only when this field is non-null.
     */
    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public CategoryAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.layout_category_item, null, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        Category category = categories.get(position);
        holder.nameText.setText(category.sName);
        holder.contentText.setText(category.sShortName);

        // dPrice is substituted into the str_price pattern, and the learn line passes the literal
        // "0" into str_learn_num.
        holder.discountText.setText(String.format(this.context.getString(R.string.str_price), category.dPrice));
        holder.learnText.setText(String.format(this.context.getString(R.string.str_learn_num), "0"));

        // The row image comes from the first entry of sPics and is skipped when sPics is empty.
        if (category.sPics.size() > 0) {
            GlideImageLoader.getInstance().loadCrossFade(this.context,category.sPics.get(0),holder.imageView);
        }

        // A null listener means no handler is set at all, so a recycled row keeps any handler
        // attached by an earlier bind.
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
     * Holds the row's text views, click area and rounded image, found once in the constructor and
     * reused on every bind.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder{

        private TextView nameText,contentText,discountText,learnText;
        private RelativeLayout itemLayout;
        private RoundImageView imageView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            discountText = (TextView) itemView.findViewById(R.id.tv_discount);
            learnText = (TextView) itemView.findViewById(R.id.tv_learn);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            imageView = (RoundImageView) itemView.findViewById(R.id.iv_content);
        }
    }
}
