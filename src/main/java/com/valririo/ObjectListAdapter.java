/*
 * A base list adapter holding its own copy of the given items; subclasses supply getView, while
 * count, item lookup, position-as-id and clearing are handled here.
 */
package com.valririo;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectListAdapter<T> extends BaseAdapter
{
    private ArrayList<T> items;

    /**
     * A null list gives an empty adapter, and because the items are copied, later changes to the
     * caller's list are not seen.
     */
    public ObjectListAdapter(List<T> values) {
        items = new ArrayList<T>();
        if (values != null) {
            items.addAll(values);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public final void clear()
    {
        items.clear();
        notifyDataSetChanged();
    }
}
