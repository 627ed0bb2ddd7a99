package co.calribex.webapp.adapter;

import android.content.Context;

import com.bumptech.glide.Glide;

import co.calribex.webapp.R;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.utils.glideUtil.GlideImageLoader;
import co.calribex.webapp.common.views.CircleImageView;
import co.calribex.webapp.entity.Comment;

import java.util.List;

/**
 * Comment rows built on BaseItemAdapter with layout_evalution_item.
 */
public class CommentAdapter extends BaseItemAdapter<Comment> {

    public CommentAdapter(Context context, List<Comment> comments) {
        super(context,comments,R.layout.layout_evalution_item);
    }

    @Override
    public void bindItem(CommonViewHolder holder, Comment comment) {
        // A comment without a profile picture gets the default avatar instead of a load from an
        // empty URL; a load still running for the recycled row is cancelled first.
        if (CheckUtils.isEmpty(comment.sProfilePicture)){
            Glide.clear((CircleImageView) holder.findView(R.id.iv_head));
            ((CircleImageView) holder.findView(R.id.iv_head)).setImageResource(R.drawable.ic_default_avator);
        }else {
            GlideImageLoader.getInstance().loadCrossFade(context, comment.sProfilePicture, (CircleImageView) holder.findView(R.id.iv_head));
        }
        // First and last names are joined with no separator.
        holder.setText(R.id.tv_name,comment.sFirstName+comment.sLastName);
        holder.setText(R.id.tv_content,comment.sContent);
    }

}
