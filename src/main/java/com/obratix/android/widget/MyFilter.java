/*
 * Filter that returns the adapter's current list unchanged, whatever text is typed, and then
 * refreshes the adapter.
 */
package com.obratix.android.widget;

import android.widget.Filter;

import java.util.ArrayList;

class MyFilter extends Filter {
    private AutoCompletedViewAdapter adapter;

    MyFilter(AutoCompletedViewAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    /**
     * Ignores src: the count is the size of the whole list, e.g. three stored values give a count
     * of 3.
     */
    protected FilterResults performFiltering(CharSequence src) {
        FilterResults results = new FilterResults();
        if(this.adapter.mList == null) {
            this.adapter.mList = new ArrayList();
        }

        results.values = this.adapter.mList;
        results.count = this.adapter.mList.size();
        return results;
    }

    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // An empty result marks the adapter's data invalid rather than just changed.
        if(filterResults.count > 0) {
            this.adapter.notifyDataSetChanged();
        }
        else {
            this.adapter.notifyDataSetInvalidated();
        }
    }
}
