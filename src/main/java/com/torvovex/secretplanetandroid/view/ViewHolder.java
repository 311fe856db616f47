/*
 * Wraps one view and caches lookups of its child views by id, with setters that fetch a child and
 * set its text, colour, background or click listener.
 */
package com.torvovex.secretplanetandroid.view;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class ViewHolder {

    private View convertView;
    private SparseArray<View> views;

    private ViewHolder(View convertView) {
        this.convertView = convertView;
        this.views = new SparseArray<>();
    }

    public static ViewHolder create(View convertView) {
        return new ViewHolder(convertView);
    }

    /**
     * The first call for an id runs findViewById and stores the result; later calls reuse it. T
     * comes unchecked from the caller's target type, so a wrong type fails with ClassCastException
     * where the result is assigned. If the id is absent, the stored null means the lookup runs
     * again next time.
     */
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public void setText(int viewId, String content){
        // The id must name a TextView inside convertView, or this throws.
        TextView textView = getView(viewId);
        textView.setText(content);
    }

    public void setTextColor(int viewId, int color){
        TextView textView = getView(viewId);
        textView.setTextColor(color);
    }

    public void setBackgroundResource(int viewId, int resId){
        View view = getView(viewId);
        view.setBackgroundResource(resId);
    }

    public void setBackgroundColor(int viewId, int color){
        View view = getView(viewId);
        view.setBackgroundColor(color);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener){
        View view = getView(viewId);
        view.setOnClickListener(listener);
    }

}
