/*
 * A ListView adapter whose row layouts and binding come from ItemViewDelegates held in an
 * ItemViewDelegateManager. getView asks the manager for the delegate that matches each item,
 * inflates that delegate's layout when no view can be reused, and binds the row through
 * convertItem, which forwards to the delegates. Once any delegate is added, view types come from
 * the delegates as well. The data list is never null after construction.
 */
package list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import ui.adapter.delegate.ItemViewDelegate;
import ui.adapter.delegate.ItemViewDelegateManager;

public class ListAdapter2<T> extends BaseAdapter {
    protected Context context;
    protected List<T> data;
    private ItemViewDelegateManager<T> delegates;

    public ListAdapter2(Context context, List<T> data) {
        this.context = context;
        // The caller's list itself is kept, so later changes to it show in the adapter after
        // notifyDataSetChanged.
        this.data = data;
        if (data == null) {
            this.data = new ArrayList<>();
        }
        delegates = new ItemViewDelegateManager<>();
    }

    /**
     * When replace is true the list is cleared before appending; a null newData adds nothing, so
     * setData(null) empties the list.
     */
    private void updateData(List<T> newData, boolean replace) {
        if (data == null) {
            data = new ArrayList<>();
        }
        if (replace) {
            data.clear();
        }
        if (newData != null) {
            data.addAll(newData);
        }
        notifyDataSetChanged();
    }

    private boolean hasDelegates() {
        return delegates.getItemViewDelegateCount() > 0;
    }

    public ListAdapter2 addItemDelegate(ItemViewDelegate<T> delegate) {
        delegates.addDelegate(delegate);
        return this;
    }

    /**
     * Hook called only when a new row view is inflated, not on reuse, so per-view setup such as
     * listeners belongs here.
     */
    public void onViewHolderCreated(ViewHolder viewHolder, View itemView) {

    }

    protected void convertItem(ViewHolder viewHolder, T item, int position) {
        delegates.convert(viewHolder, item, position);
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        updateData(data, true);
    }

    public void addData(List<T> data) {
        updateData(data, false);
    }


    @Override
    public int getCount() {
        return data.size();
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
    public int getItemViewType(int position) {
        if (hasDelegates()) {
            // With delegates, the type is whatever the manager assigns to the item; without them,
            // BaseAdapter's single type applies.
            return delegates.getItemViewType(data.get(position), position);
        }
        return super.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ItemViewDelegate<T> delegate = delegates.getItemViewDelegate(data.get(position), position);
        int layoutId = delegate.getItemViewLayoutId();
        ViewHolder viewHolder = null;
        if (convertView == null) {
            View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            viewHolder = new ViewHolder(context, itemView, parent, position);
            onViewHolderCreated(viewHolder, viewHolder.getItemView());
        } else {
            // The ViewHolder constructor set this tag, so a reused view yields its holder; only
            // the position needs refreshing.
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.position = position;
        }

        convertItem(viewHolder, getItem(position), position);

        return viewHolder.getItemView();
    }

    @Override
    public int getViewTypeCount() {
        if (hasDelegates()) {
            return delegates.getItemViewDelegateCount();
        }
        return super.getViewTypeCount();
    }
}
