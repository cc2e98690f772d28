/*
 * Adapter base for lists where every item uses one layout. It registers a single delegate that
 * accepts all items and forwards binding to convertItem, which subclasses override.
 */
package list.adapter;

import android.content.Context;

import java.util.List;

import ui.adapter.delegate.ItemViewDelegate;

public abstract class SingleLayoutAdapter<T> extends ListAdapter2<T> {

    public SingleLayoutAdapter(Context context, final int layoutId, List<T> data) {
        super(context, data);
        addItemDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder viewHolder, T item, int position) {
                // The base convertItem forwards back to the delegates, so an override that calls
                // super recurses into here.
                convertItem(viewHolder, item, position);
            }
        });
    }
}
