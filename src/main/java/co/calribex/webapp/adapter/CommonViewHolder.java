/*
 * Row holder for list adapters. It inflates a layout once and tags the root with itself, so a
 * recycled row view can hand back the same holder. It also caches child views by id, so repeated
 * lookups skip findViewById.
 */
package co.calribex.webapp.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CommonViewHolder {

    private int                 position;
    private SparseArray<View>   views;
    private View                root;

    public CommonViewHolder(Context context, ViewGroup parent, int layoutId, int position,
                            LayoutInflater inflater) {
        views =new SparseArray<>();
        this.position = position;
        root = inflater.inflate(layoutId, parent, false);
        // obtain reads this tag back when the row view is recycled.
        root.setTag(this);
    }

    public static CommonViewHolder obtain(Context context, View convertView, ViewGroup parent, int
            layoutId, int position, LayoutInflater inflater) {
        CommonViewHolder holder = null;
        if (convertView == null) {
            holder = new CommonViewHolder(context, parent, layoutId, position, inflater);
        } else {
            // Reuse path: the recycled view's tag must be a CommonViewHolder set by the
            // constructor, and only the position is refreshed.
            holder = (CommonViewHolder) convertView.getTag();
            holder.position = position;
        }
        return holder;
    }

    /**
     * Looks in the cache first; on a miss it searches the root and caches the result, even a null
     * one. The cast is unchecked, so a wrong target type fails at the caller's assignment.
     */
    public <T extends View> T findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = root.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public View getRoot() {
        return root;
    }

    /**
     * Returns this so setText calls can be chained.
     */
    public CommonViewHolder setText(int id, String text) {
        TextView view = findView(id);
        view.setText(text);
        return this;
    }
}
