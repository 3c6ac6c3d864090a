/*
 * Holds the views and files for the recent-files screen; FileChooserDialog.showRecentFiles
 * inflates the stub, fills these fields and wires the clicks.
 */
package com.valririo.chess.filechooser;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.valririo.chess.R;

import java.io.File;

/**
 * This class displays a list of recently opened files
 */
public final class RecentFileBrowser {

	Context context;
	ViewStub stub;
	View rootView;

	ListView fileList;
	TextView titleView;
	View backView;
	/**
	 * Built from the dialog's recent paths in the same order, so list positions index it directly.
	 */
	File[] recentFiles;

	private static final String externalRoot = Environment.getExternalStorageDirectory().getPath();

	FileChooserDialog dialog;

	public RecentFileBrowser(FileChooserDialog dialog) {
		this.dialog = dialog;
		this.context = dialog.getContext();

		stub = new ViewStub(context, R.layout.recent_file_list);
	}



}
