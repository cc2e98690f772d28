/*
 * Holds one list row view, caches its child views by id, and offers chainable setters for common
 * bindings.
 */
package list.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    private SparseArray<View> views;
    private View itemView;
    protected int position;


    public ViewHolder(Context context, View itemView, ViewGroup parent, int position) {
        this.itemView = itemView;
        views = new SparseArray<>();
        // Tagging the row with its holder lets ListAdapter2 recover the holder from a recycled
        // convertView.
        itemView.setTag(this);
    }


    public View getItemView() {
        return itemView;
    }

    /**
     * A view found by findViewById is cached, so later calls for that id skip the lookup. The cast
     * is unchecked, so a wrong target type fails with ClassCastException at the caller's
     * assignment.
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }


    /**
     * Each setter returns this so calls can be chained.
     */
    public ViewHolder setBackgroundRes(int viewId, int backgroundRes) {
        View view = findView(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener onClickListener) {
        View view = findView(viewId);
        view.setOnClickListener(onClickListener);
        return this;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        // Hidden views use GONE, so they take no layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
    public ViewHolder setTextColor(int viewId, int textColor) {
        TextView view = findView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    public ViewHolder setImageRes(int viewId, int imageRes) {
        ImageView view = findView(viewId);
        view.setImageResource(imageRes);
        return this;
    }
}
