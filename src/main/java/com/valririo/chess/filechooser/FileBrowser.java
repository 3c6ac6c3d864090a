/*
 * Builds the collection screen of the chooser: a list of game-record collections packaged as zip
 * assets, which, once picked, are unpacked under a storage folder and then browsed as ordinary
 * folders. FileChooserDialog inflates the stub, fills the view fields and wires the clicks. This
 * class then switches the shared list between the asset list and a folder listing. inDirectory
 * tells which of the two is shown, so click positions index fileNames in the first case and
 * currentFiles in the second. Listing a folder also stores its path in the dialog so it can be
 * saved and restored.
 */
package com.valririo.chess.filechooser;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valririo.chess.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This class displays a file list dialog for qipu files
 */
public class FileBrowser {

	/**
	 * Maps each shown collection name to its zip asset name; listAssetEntries fills it and
	 * extractAsset reads it.
	 */
	Map<String, String> assetNames = new HashMap<String, String>();

	private Context context;
	AssetManager assets;
	ViewStub stub;
	View rootView;

	ListView fileList;
	TextView titleView;
	View backView;
	Button browseButton;
	Button recentButton;
	Button savedButton;

	boolean inDirectory;
	/**
	 * Absolute path of the opened collection's root folder; the back button stops going up at this
	 * folder.
	 */
	String currentPath;
	File currentDir;
	File[] currentFiles;
	String[] fileNames;

	FileChooserDialog dialog;

	public FileBrowser(FileChooserDialog dialog) {
		this.dialog = dialog;
		this.context = dialog.getContext();
		this.assets = context.getAssets();

		stub = new ViewStub(context, R.layout.qipu_explorer);
	}

	/**
	 * If listing fails (not a directory or unreadable), a toast is shown and the old list and
	 * inDirectory stay.
	 */
	final void listDirectory(final File dir) {
		File[] files = dir.listFiles(com.valririo.chess.util.FileBrowser.getFileFilter());

		if (files == null) {
			Toast.makeText(context, R.string.invalid_dir, Toast.LENGTH_SHORT).show();
		} else {
			currentDir = dir;
			currentFiles = files;
			dialog.currentDir = dir.getAbsolutePath();
			com.valririo.chess.util.FileBrowser.sortFiles(files);
			fileList.setAdapter(com.valririo.chess.util.FileBrowser.createListAdapter(context, files, dialog.prefsPrefix));
			// Only the last path segment is shown as the title, e.g. "/sdcard/qipu/col" gives
			// "col".
			final String title = fileName(currentDir.getAbsolutePath());
			titleView.setText(title);
			inDirectory = true;
		}
	}

	/**
	 * Returns the text after the last '/'. A path with no slash, or whose only slash is at index 0
	 * like "/abc", is returned whole.
	 */
	private static String fileName(String p) {
		int pos = p.lastIndexOf('/');
		if (pos > 0)
			return p.substring(pos + 1);
		else
			return p;
	}

	/**
	 * Sets currentPath and dialog.rootDir to the collection folder. The zip is unpacked only if
	 * that folder is absent, and false is returned only on an open, read or write failure.
	 */
	final boolean extractAsset(String an) {
		InputStream is = null;

		currentPath = com.valririo.chess.util.FileBrowser.resolvePath(dialog.prefsPrefix) + "/" + an;
		dialog.rootDir = currentPath;
		File outfile = new File(currentPath);
		// An existing folder counts as already extracted, and the zip is not opened.
		if (!outfile.exists()) {
			String fn = dialog.prefsPrefix + "/" + assetNames.get(an);
			try {
				is = assets.open(fn);
				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
				try {
					ZipEntry ze;
					while ((ze = zis.getNextEntry()) != null) {
						String name = ze.getName();
						// Each entry is written to currentPath joined with the entry name. Parent
						// folders are made first because entry names may contain nested folders.
						File outf = new File(currentPath + "/" + name);
						outf.getParentFile().mkdirs();
						// Files already on disk are kept, and their bytes are left unread;
						// getNextEntry moves on to the next entry.
						if (!outf.exists()) {
							ByteArrayOutputStream extractstream = new ByteArrayOutputStream();
							byte[] bbuf = new byte[1024];
							int read;
							while ((read = zis.read(bbuf)) != -1) {
								extractstream.write(bbuf, 0, read);
							}
							// Entries with no bytes, such as folder entries, leave no file on
							// disk.
							if (extractstream.size() > 0) {
								BufferedOutputStream bos = null;
								try {
									bos = new BufferedOutputStream(new FileOutputStream(outf));
									bos.write(extractstream.toByteArray());
								} catch (IOException e) {
									e.printStackTrace();
									return false;
								} finally {
									if (bos != null) bos.close();
								}
							}
						}
					}
				} finally {
					zis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
		return true;
	}

	/**
	 * Shows the collection names without any directory part and resets the title. Callers must set
	 * inDirectory themselves.
	 */
	final void showAssetList(String[] items) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < items.length; i++) {
			final Map<String, String> datum = new HashMap<String, String>();
			final String name = fileName(items[i]);
			datum.put("filename", name);
			list.add(datum);
		}
		SimpleAdapter adapter = new SimpleAdapter(context, list, R.layout.qipu_list_item, new String[]{"filename"}, new int[]{R.id.file_name});
		fileList.setAdapter(adapter);

		titleView.setText(R.string.qipu);
	}

}
