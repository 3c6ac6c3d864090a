/*
 * Gives list screens a shared setup: inflate a layout, find the list, the title and the back
 * button, then let the subclass fill the list.
 */
package com.valririo.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A screen with a title, a list and a back button; subclasses fill the list in loadFileList.
 */
public class CommonListActivity extends Activity {
    protected ListView listView;
    protected TextView titleView;

    /**
     * Call once the activity is created; loadFileList runs last, after listView and titleView are
     * set, so overrides can use them.
     */
    protected final void setupViews(int layout, int listId, int titleId, int backId) {
        setContentView(layout);
        listView = (ListView) findViewById(listId);
        titleView = (TextView) findViewById(titleId);
        findViewById(backId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadFileList();
    }

    /**
     * Does nothing here; subclasses override it to fill listView.
     */
    protected void loadFileList() {
    }
}
