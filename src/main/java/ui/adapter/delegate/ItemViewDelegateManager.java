/*
 * Maps integer view types to row delegates for a list adapter. The adapter asks for an item's view
 * type to pick a layout, and convert() then binds the item using a delegate that accepts it.
 */
package ui.adapter.delegate;

import android.util.SparseArray;

import list.adapter.ViewHolder;

public class ItemViewDelegateManager<T>
{
    /**
     * Keys are view types 0, 1, 2 and so on, in the order delegates were added.
     */
    SparseArray<ItemViewDelegate<T>> delegates = new SparseArray<>();

    public int getItemViewDelegateCount()
    {
        return delegates.size();
    }

    public ItemViewDelegateManager<T> addDelegate(ItemViewDelegate<T> delegate)
    {
        // The view type comes from delegates.size() before the add. A null delegate is ignored and
        // takes no view type.
        int viewType = delegates.size();
        if (delegate != null) {
            delegates.put(viewType, delegate);
        }
        return this;
    }

    /**
     * Scans from the first-added delegate, while getItemViewType and getItemViewDelegate scan from
     * the last-added one. If delegates A (type 0) and B (type 1) both accept an item, its view
     * type is 1 but A binds it.
     */
    public void convert(ViewHolder holder, T item, int position)
    {
        int delegatesCount = delegates.size();
        for (int i = 0; i < delegatesCount; i++)
        {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position))
            {
                delegate.convert(holder, item, position);
                return;
            }
        }
        // Throws when no delegate accepts the item, which includes the case where no delegates
        // have been added.
        throw new IllegalArgumentException("No ItemViewDelegateManager added that matches position=" + position + " in data source");
    }

    public int getItemViewType(T item, int position)
    {
        // Returns the key rather than the index, because the key is the view type.
        for (int i = delegates.size() - 1; i >= 0; i--)
        {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position))
                return delegates.keyAt(i);
        }
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
    }

    public ItemViewDelegate getItemViewDelegate(T item, int position){
        for (int i = delegates.size() - 1; i >= 0; i--)
        {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position))
                return delegate;
        }
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
    }


}
