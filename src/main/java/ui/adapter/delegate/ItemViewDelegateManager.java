package ui.adapter.delegate;

import a.b.d.e.l;

import list.adapter.ViewHolder;

/**
 * Delegates are kept in the order they were added. The view type is fixed when each one is added.
 */
public class ItemViewDelegateManager<T>
{
    l<ItemViewDelegate<T>> delegates = new l<>();

    public int getItemViewDelegateCount()
    {
        return delegates.n();
    }

    public ItemViewDelegateManager<T> addDelegate(ItemViewDelegate<T> delegate)
    {
        // The view type comes from delegates.n() before the add. A null delegate is ignored and
        // takes no view type.
        int viewType = delegates.n();
        if (delegate != null) {
            delegates.l(viewType, delegate);
        }
        return this;
    }

    public void convert(ViewHolder holder, T item, int position)
    {
        // Binding uses the first matching delegate in the order they were added. If nothing
        // matches, it throws.
        int delegatesCount = delegates.n();
        for (int i = 0; i < delegatesCount; i++)
        {
            ItemViewDelegate<T> delegate = delegates.o(i);
            if (delegate.isForViewType(item, position))
            {
                delegate.convert(holder, item, position);
                return;
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegateManager added that matches position=" + position + " in data source");
    }

    public int getItemViewType(T item, int position)
    {
        // The search runs from the last added delegate back to the first. An item that no delegate
        // matches throws.
        for (int i = delegates.n() - 1; i >= 0; i--)
        {
            ItemViewDelegate<T> delegate = delegates.o(i);
            if (delegate.isForViewType(item, position))
                return delegates.k(i);
        }
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
    }

    public ItemViewDelegate getItemViewDelegate(T item, int position){
        // Uses the same reverse search as getItemViewType.
        for (int i = delegates.n() - 1; i >= 0; i--)
        {
            ItemViewDelegate<T> delegate = delegates.o(i);
            if (delegate.isForViewType(item, position))
                return delegate;
        }
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
    }


}
