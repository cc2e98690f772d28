/*
 * Shows extra views below a GridView's items, each on its own full-width row, by wrapping the
 * caller's adapter in an inner adapter that adds filler and footer cells. Adding or removing a
 * footer rebuilds the wrapper by calling setAdapter again with the caller's adapter. Footers added
 * before any adapter appear only once setAdapter is called. Each footer sits in the first cell of
 * its row, inside a container whose width is forced to the grid's inner width, so it spans all
 * columns.
 */
package com.meta.android.mpg.foundation.view.pullrefresh.loadmore;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可加底部视图的 GridView：每个底部视图占满一整行。getAdapter 返回调用方设置的原始适配器。
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Order is display order; a view appears at most once.
     */
    private final List<View> footerViews = new ArrayList<>();

    private ListAdapter originalAdapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addFooterView(View view) {
        if (!footerViews.contains(view)) {
            footerViews.add(view);
            resetAdapter();
        }
    }

    public boolean removeFooterView(View view) {
        boolean removed = footerViews.remove(view);
        if (removed) {
            resetAdapter();
        }
        return removed;
    }

    public int getFooterViewCount() {
        return footerViews.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Kept so getAdapter and resetAdapter deal with the caller's adapter, not the wrapper.
        originalAdapter = adapter;
        super.setAdapter(adapter == null ? null : new FooterAdapter(adapter));
    }

    @Override
    public ListAdapter getAdapter() {
        return originalAdapter;
    }

    private void resetAdapter() {
        // With no adapter yet the footer is only recorded; it appears once setAdapter runs.
        if (originalAdapter != null) {
            setAdapter(originalAdapter);
        }
    }

    private int columns() {
        int columns = getNumColumns();
        // A column count below 1 is treated as 1, so the cell arithmetic never divides by zero.
        return columns > 0 ? columns : 1;
    }

    /**
     * Pads the last row of items with empty cells, then gives each footer a row: the footer in
     * the first cell, drawn across the full width, and empty cells after it.
     */
    private class FooterAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        FooterAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Forwards the caller's change notices, so the grid redraws when that adapter's data
            // changes.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int itemCells() {
            int count = adapter.getCount();
            int columns = columns();
            // Rounds the item count up to whole rows; e.g. 7 items in 3 columns gives 9 cells,
            // with cells 7 and 8 as empty fillers.
            return (count + columns - 1) / columns * columns;
        }

        @Override
        public int getCount() {
            // E.g. 7 items, 3 columns and 2 footers give 9 + 6 = 15 positions, with the footers at
            // 9 and 12.
            return itemCells() + footerViews.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            return position < adapter.getCount() ? adapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < adapter.getCount() ? adapter.getItemId(position) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Filler and footer cells are disabled, so not every item is enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only real items are enabled, so item clicks are never dispatched for fillers or
            // footers.
            return position < adapter.getCount() && adapter.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // IGNORE keeps filler and footer views out of recycling, so they are never passed back
            // as convertView to the caller's adapter.
            return position < adapter.getCount() ? adapter.getItemViewType(position) : ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < adapter.getCount()) {
                return adapter.getView(position, convertView, parent);
            }
            // Index within the footer rows; with items filling 9 cells in 3 columns, position 12
            // gives cell 3, the first column, footer index 1.
            int footerCell = position - itemCells();
            if (footerCell >= 0 && footerCell % columns() == 0) {
                View footer = footerViews.get(footerCell / columns());
                // A view can have only one parent and each call builds a new container, so the
                // footer is first detached from the previous one.
                if (footer.getParent() instanceof ViewGroup) {
                    ((ViewGroup) footer.getParent()).removeView(footer);
                }
                FullWidthLayout container = new FullWidthLayout(parent.getContext());
                container.addView(footer);
                return container;
            }
            // Fillers and the rest of each footer row are invisible placeholders that keep the
            // grid's rows intact.
            View empty = new View(parent.getContext());
            empty.setVisibility(INVISIBLE);
            return empty;
        }
    }

    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            GridViewWithHeaderAndFooter grid = GridViewWithHeaderAndFooter.this;
            // Width inside the grid's padding; before the grid is measured it is 0 or less and the
            // given spec is kept.
            int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
