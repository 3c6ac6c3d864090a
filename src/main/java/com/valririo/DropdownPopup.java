/*
 * Tracks string choices shown in a ListPopupWindow anchored to a view, and remembers which index
 * is selected. Callers fill in the public popup, list and anchor fields. CheckedItemAdapter checks
 * the row matching selectedIndex, and a row click updates that index, reports it to the listener
 * and closes the popup.
 */
package com.valririo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.List;

public final class DropdownPopup implements AdapterView.OnItemClickListener
{
    /**
     * Receives the anchor view rather than the clicked row, so one listener can serve several
     * dropdowns and tell them apart by their anchors.
     */
    public static interface SelectionListener
    {
        public void onItemSelected(View view, int itemIndex);
    }

    public View anchor;
    private SelectionListener listener;
    public Context context;
    public List<String> items;
    public ListPopupWindow popupWindow;
    /**
     * Starts at 0, so the first row shows as checked until another row is chosen.
     */
    public int selectedIndex;

    public DropdownPopup(Context context, View anchor, SelectionListener listener) {
        this.context = context;
        this.anchor = anchor;
        this.listener = listener;
        this.items = new ArrayList<String>();
    }

    /**
     * Being an inner class, each getView call reads the outer selectedIndex as it is now, so rows
     * redrawn after a click show the new check without copying state into the adapter.
     */
    public final class CheckedItemAdapter extends ArrayAdapter<String> {
        public CheckedItemAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            if (view instanceof CheckedTextView) {
                CheckedTextView checkedTextView = (CheckedTextView) view;
                if (position == selectedIndex) {
                    checkedTextView.setChecked(true);
                } else {
                    checkedTextView.setChecked(false);
                }
            }
            return view;
        }
    }

    public final boolean isPopupShowing() {
        // Null-safe, so hide() can be called before any popup has been created.
        return popupWindow == null ? false : popupWindow.isShowing();
    }

    public final void hide() {
        if (isPopupShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (selectedIndex != position) {
            selectedIndex = position;
        }
        if (listener != null) {
            listener.onItemSelected(anchor, position);
        }
        hide();
    }
}
