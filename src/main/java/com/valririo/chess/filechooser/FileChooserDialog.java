/*
 * Shows a full-screen chooser for game-record files with two views: a collection view and a folder
 * explorer. viewMode switches between them, and a recent-files list can be shown over either. The
 * constructor restores the last mode, root and folder from shared preferences and loads up to five
 * recent paths, then opens the matching view. Picking a file goes through addRecentFile, which
 * reorders the recent list and calls the listener, and then closeAndSave(false), which saves the
 * mode, folders and recent list. Backing out of the collection list closes with cancel set, so
 * only onDismiss is reported and nothing is saved.
 */
package com.valririo.chess.filechooser;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valririo.FullScreenDialog;
import com.valririo.chess.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FileChooserDialog extends FullScreenDialog {
	private static final int RECENT_FILE_LIMIT = 5;

	/**
	 * Callbacks to the caller: onFileSelected for a chosen file, and onDismiss whenever dismiss
	 * runs while cancelOnDismiss is true.
	 */
	public static interface FileChooserListener {
		public void onFileSelected(String fullPath, String relativePath);

		public void onDismiss();

	}

	private FileChooserListener listener;

	/**
	 * Read by dismiss. It is true by default, so any dismiss not made through closeAndSave(false)
	 * reports onDismiss.
	 */
	private boolean cancelOnDismiss = true;

	// 1 = game record collections, 2 = file explorer
	private int viewMode;

	public static final int STORE_QIPU = 1;

	/**
	 * Always STORE_QIPU here; every switch on it keys preference names by this mode.
	 */
	private int storeMode;
	SharedPreferences prefs;
	String prefsPrefix;
	/**
	 * The shown view writes rootDir and currentDir (through extractAsset and listDirectory), and
	 * they are persisted only on a confirmed close.
	 */
	String rootDir;
	String currentDir;

	private ArrayList<String> recentFiles;

	public FileChooserDialog(Context context, FileChooserListener listener) {
		super(context);
		this.listener = listener;
		recentFiles = new ArrayList<String>(RECENT_FILE_LIMIT);

		storeMode = STORE_QIPU;
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		switch (storeMode) {
		case STORE_QIPU:
			prefsPrefix = "qipu";
			viewMode = prefs.getInt("last_qipu_dialog", 1);
			rootDir = prefs.getString("last_qipu_root_dir", null);
			currentDir = prefs.getString("last_qipu_dir", null);
			break;
		}

		loadRecentFiles();
		
		// Any stored mode other than 2 falls back to the collections.
		if (viewMode == 2) {
			showLastLocation();
		}
		else {
			showQipuList();
		}
	}

	protected final void closeAndSave(boolean cancel) {
		// Must be set before dismiss, which reads it to decide whether to call onDismiss.
		cancelOnDismiss = cancel;
		dismiss();

		 //store preferences only if not canceled
		if (!cancel) {
			SharedPreferences.Editor editor = prefs.edit();

			switch (storeMode) {
			case STORE_QIPU:
				prefsPrefix = "qipu";
				editor.putInt("last_qipu_dialog", viewMode);
				editor.putString("last_qipu_dir", currentDir);
				editor.putString("last_qipu_root_dir", rootDir);
				break;
			}

			editor.apply();

			// Recent paths are stored under qipu_recent_file0, qipu_recent_file1 and so on, in
			// list order. loadRecentFiles reads them back from index 0.
			switch (storeMode) {
			case STORE_QIPU:
				editor = prefs.edit();
				for (int i = 0; i < recentFiles.size(); i++) {
					editor.putString("qipu_recent_file" + i, recentFiles.get(i));
				}

				editor.apply();
				break;
			}
		}
	}

	@Override
	public final void dismiss() {
		if (cancelOnDismiss) {
			if (listener != null) {
				listener.onDismiss();
			}
		}
		super.dismiss();
	}

	protected final void showLastLocation() {
		// Leaving the collection view clears the folders it saved, so the explorer does not start
		// inside a collection folder. Staying in mode 2 keeps them.
		if (viewMode != 2) {
			rootDir = null;
			currentDir = null;
		}
		viewMode = 2;
		FileExplorer qipuExplorer = new FileExplorer(FileChooserDialog.this);
		setContentView(qipuExplorer.viewStub);
		qipuExplorer.init(rootDir, currentDir);
		applyFullScreenSize();
	}

	protected final void showQipuList() {
		if (viewMode != 1) {
			rootDir = null;
			currentDir = null;
		}
		viewMode = 1;
		final FileBrowser fileBrowser = new FileBrowser(FileChooserDialog.this);
		setContentView(fileBrowser.stub);
		String root = rootDir;
		String dir = currentDir;

		// Inflating replaces the stub with the layout, so all views below are looked up in
		// rootView.
		fileBrowser.rootView = fileBrowser.stub.inflate();
		fileBrowser.fileList = (ListView) fileBrowser.rootView.findViewById(R.id.files);
		fileBrowser.titleView = (TextView) fileBrowser.rootView.findViewById(R.id.titleText);
		fileBrowser.backView = fileBrowser.rootView.findViewById(R.id.back);
		fileBrowser.browseButton = (Button) fileBrowser.rootView.findViewById(R.id.browseFilesButton);
		fileBrowser.recentButton = (Button) fileBrowser.rootView.findViewById(R.id.recentFilesButton);
		fileBrowser.savedButton = (Button) fileBrowser.rootView.findViewById(R.id.savedFilesButton);

		// The saved-games button is disabled while the save folder does not exist.
		String savePath = com.valririo.chess.util.FileBrowser.resolvePath("save");
		if (!new File(savePath).exists()) {
			fileBrowser.savedButton.setEnabled(false);
		}

		fileBrowser.fileNames = com.valririo.chess.util.FileBrowser.listAssetEntries(fileBrowser.assets, fileBrowser.dialog.prefsPrefix, fileBrowser.assetNames);
		fileBrowser.inDirectory = false;

		// A saved folder that still exists is reopened, with root as the limit for the back
		// button; otherwise the asset list is shown.
		if (dir != null) {
			File file = new File(dir);
			if (file.exists()) {
				assert root != null;
				fileBrowser.currentPath = root;
				fileBrowser.listDirectory(file);
			} else {
				fileBrowser.showAssetList(fileBrowser.fileNames);
			}
		} else {
			fileBrowser.showAssetList(fileBrowser.fileNames);
		}

		fileBrowser.fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions index fileNames while the asset list is shown and currentFiles once a
				// folder is listed. listDirectory sorts that array before building the adapter
				// from it.
				if (!fileBrowser.inDirectory) {
					// open the chosen asset collection, extracting it first if needed
					if (fileBrowser.extractAsset(fileBrowser.fileNames[position])) {
						fileBrowser.listDirectory(new File(fileBrowser.currentPath));
					}
				} else if (fileBrowser.currentFiles[position].isFile()) {
					String fullPath = fileBrowser.currentFiles[position].getAbsolutePath();
					if (fullPath != null) {
						// Only the parent folder name is prefixed: a file "a.pgn" in ".../col/sub"
						// gives "sub/a.pgn".
						String relativePath = fileBrowser.currentDir.getName() + "/" + fileBrowser.currentFiles[position].getName();
						fileBrowser.dialog.addRecentFile(fullPath, relativePath);
					}
					// A file closes the dialog with saving; a folder is opened in place.
					fileBrowser.dialog.closeAndSave(false);
				} else {
					fileBrowser.listDirectory(fileBrowser.currentFiles[position]);
				}
			}
		});
		fileBrowser.backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (fileBrowser.inDirectory) {
					// Below the collection root, back lists the parent folder; at the root, back
					// returns to the asset list.
					if (!fileBrowser.currentDir.getAbsolutePath().equals(fileBrowser.currentPath)) {
						fileBrowser.listDirectory(fileBrowser.currentDir.getParentFile());
					} else {
						// back from the collection root to the asset list
						fileBrowser.showAssetList(fileBrowser.fileNames);
						// showAssetList leaves inDirectory unchanged, so it is cleared here.
						fileBrowser.inDirectory = false;
					}
				} else {
					// On the asset list, back closes the dialog as cancelled: onDismiss is called
					// and nothing is saved.
					fileBrowser.dialog.closeAndSave(true);
				}
			}
		});
		fileBrowser.browseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fileBrowser.dialog.showLastLocation();
			}
		});
		fileBrowser.recentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fileBrowser.dialog.showRecentFiles();
			}
		});
		fileBrowser.savedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fileBrowser.dialog.showSavedFiles();
			}
		});
		applyFullScreenSize();
	}

	/**
	 * viewMode is left unchanged, so restoreView, bound to back, returns to the view shown before.
	 */
	protected final void showRecentFiles() {
		final RecentFileBrowser fileBrowser = new RecentFileBrowser(FileChooserDialog.this);
		setContentView(fileBrowser.stub);
		List<String> files = recentFiles;

		fileBrowser.rootView = fileBrowser.stub.inflate();
		if (files != null) {
			fileBrowser.recentFiles = new File[files.size()];
			for (int i = 0; i < files.size(); i++) {
				fileBrowser.recentFiles[i] = new File(files.get(i));
			}
		}
		fileBrowser.fileList = (ListView) fileBrowser.rootView.findViewById(R.id.files);
		fileBrowser.backView = fileBrowser.rootView.findViewById(R.id.back);
		fileBrowser.titleView = (TextView) fileBrowser.rootView.findViewById(R.id.titleText);
		fileBrowser.titleView.setText(R.string.recent_files);

		fileBrowser.fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String fullPath = fileBrowser.recentFiles[position].getAbsolutePath();
				if (fullPath != null) {
					// path relative to the collection root, if the file lies below it
					String root = com.valririo.chess.util.FileBrowser.resolvePath(fileBrowser.dialog.prefsPrefix);
					int pos = fullPath.indexOf(root);
					// With root "/s/qipu" and path "/s/qipu/col/a.pgn", pos is 0 and substring(8)
					// gives "col/a.pgn". If root is not found, the full path is used.
					String relativePath = pos >= 0 ? fullPath.substring(root.length() + pos + 1) : fullPath;
					fileBrowser.dialog.addRecentFile(fullPath, relativePath);
				}
				fileBrowser.dialog.closeAndSave(false);
			}
		});
		fileBrowser.backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fileBrowser.dialog.restoreView();
			}
		});

		if (fileBrowser.recentFiles != null) {
			fileBrowser.fileList.setAdapter(com.valririo.chess.util.FileBrowser.createPathListAdapter(fileBrowser.context, fileBrowser.recentFiles, fileBrowser.dialog.prefsPrefix, true));
		}
		applyFullScreenSize();
	}

	protected final void showSavedFiles() {
		if (viewMode != 2) {
			rootDir = null;
			currentDir = null;
		}
		viewMode = 2;
		FileExplorer qipuExplorer = new FileExplorer(FileChooserDialog.this);
		setContentView(qipuExplorer.viewStub);
		// The explorer starts in the save folder, while rootDir is the remembered root, or null
		// when coming from the collections.
		String root = com.valririo.chess.util.FileBrowser.resolvePath("save");
		qipuExplorer.init(rootDir, root);
		applyFullScreenSize();
	}

	protected final void restoreView() {
		if (viewMode == 1)
			showQipuList();
		else
			showLastLocation();
	}

	protected final void addRecentFile(String fullPath, String relativePath) {
		// Without a listener, the recent list is not updated either.
		if (listener == null)
			return;
		int len = recentFiles.size();
		// Keeps at most four older paths, dropping any equal to fullPath ignoring case, then puts
		// fullPath first. For example, [a,b,c] with b picked gives [b,a,c], and five entries with
		// x picked gives x followed by the first four.
		String[] kept = new String[RECENT_FILE_LIMIT];
		if (len >= RECENT_FILE_LIMIT)
			len = RECENT_FILE_LIMIT -1;
		int j = 0;
		for (int i = 0; i < len; i++) {
			String s = recentFiles.get(i);
			if (!s.equalsIgnoreCase(fullPath))
				kept[j++] = s;
		}

		recentFiles.clear();
		recentFiles.add(fullPath);
		len = 1;
		for (int i = 0; i < j; i++) {
			recentFiles.add(kept[i]);
			if (++len >= RECENT_FILE_LIMIT) {
				break;
			}

		}
		listener.onFileSelected(fullPath, relativePath);
	}

	/**
	 * Reads consecutive keys from index 0, up to five, and stops at the first missing one.
	 */
	private void loadRecentFiles() {
		switch (storeMode) {
		case STORE_QIPU:
			for (int i = 0; i < RECENT_FILE_LIMIT; i++) {
				String file = prefs.getString("qipu_recent_file" + i, null);
				if (file == null)
					break;
				else {
					recentFiles.add(file);
				}
			}
			break;
		}
	}

}
