/*
 * Fills each category row with the name, short name, formatted price and a learner count, plus the
 * first picture when there is one.
 */
package co.calribex.webapp.adapter;

import android.content.Context;

import co.calribex.webapp.R;
import co.calribex.webapp.common.utils.glideUtil.GlideImageLoader;
import co.calribex.webapp.common.views.RoundImageView;
import co.calribex.webapp.entity.Category;

import java.util.List;

public class CategoryItemAdapter extends BaseItemAdapter<Category> {

    public CategoryItemAdapter(Context context, List<Category> list) {
        super(context, list, R.layout.layout_category_item);
    }

    @Override
    public void bindItem(CommonViewHolder holder, Category category) {
        holder.setText(R.id.tv_name, category.sName);
        holder.setText(R.id.tv_content, category.sShortName);
        // str_price is a format string that receives the category's dPrice.
        holder.setText(R.id.tv_discount, String.format(context.getString(R.string.str_price), category.dPrice));
        // The learner count is always formatted with the fixed text "0", not with a value taken
        // from the Category.
        holder.setText(R.id.tv_learn, String.format(context.getString(R.string.str_learn_num), "0"));
        // Only the first picture is shown; an empty list skips the load. sPics must not be null.
        if (category.sPics.size() > 0) {
            GlideImageLoader.getInstance().loadCrossFade(context, category.sPics.get(0),
                    (RoundImageView) holder.findView(R.id.iv_content));
        }
    }
}
