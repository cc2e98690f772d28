/*
 * Contract for one row type in a list: its layout id, a test for the items it handles, and the
 * code that binds an item to a ViewHolder.
 */
package ui.adapter.delegate;

import list.adapter.ViewHolder;

public interface ItemViewDelegate<T>
{
    int getItemViewLayoutId();
    boolean isForViewType(T item, int position);
    void convert(ViewHolder holder, T t, int position);
}
