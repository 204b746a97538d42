/*
 * A base list adapter that inflates one row layout and caches a subclass-built view holder in each
 * row's tag, so recycled rows skip the view lookup. Subclasses supply getViewHolder to find a
 * row's views and setItemView to fill them for one item. setHeightBaseOnChildren lets a ListView
 * take the summed height of all rows whenever the data changes.
 */
package com.brareno.member.widget.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brareno.member.util.PPWidgetUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class PPAdapter<T> extends ArrayAdapter<T> {

    protected final LayoutInflater inflater;
    private final int resource;

    protected PPAdapter(Context context, int resource) {
        this(context, resource, new ArrayList<T>());
    }

    protected PPAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        inflater = LayoutInflater.from(context);
        this.resource = resource;
    }

    protected abstract ViewHolder getViewHolder(View view);
    protected abstract void setItemView(ViewHolder viewHolder, T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final T item = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            PPWidgetUtil.setGlobalFont(convertView);
            // Runs only for new rows; the holder stays in the tag and is cast back on reuse, so
            // getViewHolder must return the type that setItemView casts to.
            viewHolder = getViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        setItemView(viewHolder, item);

        return convertView;
    }

    public void setHeightBaseOnChildren(final ListView listView) {
        // Heights are recomputed only when a data change is notified, not when the observer is
        // registered.
        registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                int allHeight = 0;

                for (int i = 0; i < PPAdapter.this.getCount(); i++) {
                    // Passing null makes a fresh row be inflated for every position, so each one
                    // is measured on its own.
                    View view = PPAdapter.this.getView(i, null, listView);

                    if (view.getLayoutParams() == null) {
                        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT
                                , view.getHeight() < 0 ? AbsListView.LayoutParams.WRAP_CONTENT : view.getHeight()));
                    }

                    view.measure(0, 0);
                    allHeight += view.getMeasuredHeight();
                }

                // Dividers sit only between rows: three 40-pixel rows with a 2-pixel divider give
                // 120 + 4 = 124, and an empty list gives 0.
                allHeight += listView.getDividerHeight() * Math.max(PPAdapter.this.getCount() - 1, 0);
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = allHeight;
                listView.requestLayout();

            }
        });
    }

    protected interface ViewHolder {}

}
