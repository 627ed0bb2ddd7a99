package co.calribex.webapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of items, each row inflated from one layout and bound by bindItem. The
 * list is held by reference, so changes to it show after notifyDataSetChanged().
 */
public abstract class BaseItemAdapter<T> extends BaseAdapter {

    protected Context context;
    private List<T> data;
    private int layoutId;
    private LayoutInflater inflater;

    public BaseItemAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.data = data;
        this.layoutId = layoutId;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.obtain(context, convertView, parent, layoutId, position, inflater);
        bindItem(holder, getItem(position));
        return holder.getRoot();
    }

    public abstract void bindItem(CommonViewHolder holder, T item);
}
