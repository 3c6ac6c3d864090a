/*
 * Shows the files of one directory, chosen by the launching intent and filtered by extension, as
 * list rows that each carry a shared icon and the file's name. onCreate hands the layout and view
 * ids to the base class's setupViews, and the loadFileList override fills the inherited titleView
 * and listView from the intent's extras.
 */
package com.valririo.activity;

import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.valririo.R;
import com.valririo.util.FileFilters;
import com.valririo.util.Logs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDcardFileListActivity extends CommonListActivity {

    /**
     * Last filtered listing; null when the path is not a readable directory.
     */
    protected File[] files;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews(
                R.layout.explorer_file_list,
                R.id.files,
                R.id.titleText,
                R.id.back);
    }

    @Override
    protected final void loadFileList() {
        String path = getIntent().getStringExtra("intent_arg_path");
        // Icon resource used for every row; 0 when the extra is absent.
        int fileRes = getIntent().getIntExtra("intent_arg_file_res", 0);
        String title = getIntent().getStringExtra("intent_arg_title_res");

        titleView.setText(title);
            
        FileFilters.ExtensionFileFilter filter = new FileFilters.ExtensionFileFilter(getIntent().getStringExtra("intent_arg_file_extension"));
        // listFiles returns null if the path is not a directory or cannot be read; a missing path
        // extra makes new File throw NullPointerException.
        files = new File(path).listFiles(filter);
        // When nothing matches, the method returns before any adapter is set.
        if (files == null || files.length <= 0) return;

        List<Map<String, Object>> fileList = new ArrayList<Map<String, Object>>(); 
        for (int i=0; i<files.length; i++) {
            Logs.i("SDcardFileListActivity", "file = " + files[i]);
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("icon", fileRes);
            row.put("filename", files[i].getName());
            fileList.add(row);

            SimpleAdapter adapter = new SimpleAdapter(
                    SDcardFileListActivity.this,
                    fileList,
                    R.layout.list_item,
                    new String[] { "filename", "icon" }, 
                    new int[] { R.id.file_name, R.id.icon });
            listView.setAdapter(adapter);
        }
    }
}
