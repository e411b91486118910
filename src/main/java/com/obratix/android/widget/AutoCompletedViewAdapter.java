/*
 * Supplies suggestion rows for an auto-complete field from a list the caller sets. The filter it
 * returns does no matching: the owner pushes values in through setValueList and clears them
 * through notifyChanged, and each row is a plain TextView showing the item's text.
 */
package com.obratix.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AutoCompletedViewAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private MyFilter filter;
    /**
     * Public and shared with MyFilter, which replaces a null list with an empty one. getItem casts
     * items to String and getView casts them to CharSequence, so an item of another type throws
     * ClassCastException.
     */
    public List mList;

    public AutoCompletedViewAdapter(Context context) {
        super();
        this.context = context;
        this.mList = new ArrayList();
    }

    public int getCount() {
        return this.mList == null ? 0 : this.mList.size();
    }

    public Filter getFilter() {
        // Created lazily and reused, so every call returns the same filter.
        if(this.filter == null) {
            this.filter = new MyFilter(this);
        }

        return this.filter;
    }

    public Object getItem(int position) {
        return this.mList == null ? null : (String) this.mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled convertView is reused as is, because colour and size are set only when the view
     * is first created. Rows are fixed at 100 px high, and the text size 25 is in scaled pixels,
     * the TextView default unit.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if(convertView == null) {
            TextView textView = new TextView(this.context);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(25f);
            view = textView;
        }
        else {
            view = convertView;
        }

        ((TextView)view).setHeight(100);
        ((TextView)view).setText((CharSequence) this.mList.get(position));
        return view;
    }

    /**
     * Offers these values as the suggestions.
     */
    public void setValueList(List values) {
        this.mList = values;
        this.notifyDataSetChanged();
    }

    /**
     * The field was emptied: no suggestions are left.
     */
    public void notifyChanged(String text) {
        this.mList = new ArrayList();
        this.notifyDataSetInvalidated();
    }
}
