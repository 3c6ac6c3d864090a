/*
 * Browses directories inside a file chooser dialog. init inflates the layout from a ViewStub,
 * lists the starting directory and wires the list and the back, qipu-list and recent buttons to
 * the host dialog, so it must run before any listing. listDirectory is the one place that changes
 * currentDir and entries, and it also copies the path into host.currentDir. Tapping a row either
 * descends into a directory or records the file as recent and closes the host. The "save"
 * directory is shown with FileListAdapter, whose file rows add rename and share buttons; other
 * directories use an adapter from FileBrowser.
 */
package com.valririo.chess.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valririo.chess.R;
import com.valririo.chess.util.FileBrowser;
import com.valririo.util.FileFilters;

import java.io.File;

public final class FileExplorer {

	FileChooserDialog host;
	Context context;
	ViewStub viewStub;
	private View view;
	private ListView listView;
	private TextView titleView;
	private View backButton;
	private Button qipuListButton;
	private Button recentButton;
	String rootPath;
	File currentDir;
	File[] entries;
	String selectedPath;

	public FileExplorer(FileChooserDialog host) {
		this.host = host;
		this.context = host.getContext();
		// The stub is only created here; the views exist once init inflates it, so every view
		// field stays null until then.
		viewStub = new ViewStub(context , R.layout.file_explorer);
	}
	
	public final void init(String rootPath, String lastPath) {
		// A null root falls back to "/sdcard".
		if (rootPath==null) rootPath = "/sdcard";
		view = viewStub.inflate();
		listView = (ListView) view.findViewById(R.id.files);
		titleView = (TextView) view.findViewById(R.id.titleText);
		backButton = view.findViewById(R.id.back);
		qipuListButton = (Button) view.findViewById(R.id.qipuListButton);
		recentButton = (Button) view.findViewById(R.id.recentFilesButton);
		
		this.rootPath = rootPath;
		File file = new File(rootPath);
		// A remembered path is reopened only if it still exists; otherwise listing starts at the
		// root.
		if (lastPath!=null) {
			file = new File(lastPath);
			if (file.exists()) 
				listDirectory(file);
			else
				listDirectory(new File(rootPath));
		} else {
			listDirectory(file);
		}
		
		host.rootDir = rootPath;
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes entries directly, which works because both adapters show
				// entries in the same sorted order.
				if (entries[position].isFile()) {
					selectedPath = entries[position].getAbsolutePath();
					if (selectedPath != null) {
						host.addRecentFile(selectedPath, selectedPath);
					}
					host.closeAndSave(false);
				} else {
					listDirectory(entries[position]);
				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {

				// Back climbs one level per tap. Once the absolute path equals rootPath as a
				// string, it closes the dialog instead of going higher.
				if (!currentDir.getAbsolutePath().equals(
						FileExplorer.this.rootPath))
					listDirectory(currentDir.getParentFile());
				else
					host.closeAndSave(true);
			}

		});
		
		qipuListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				host.showQipuList();
			}
		});
		
		recentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				host.showRecentFiles();
			}
		});
	}

	/**
	 * listFiles returns null for a path that is not a readable directory; then only a toast is
	 * shown and currentDir, entries and the list keep their previous state.
	 */
	final void listDirectory(File dir) {
		File[] children = dir.listFiles(FileBrowser.getFileFilter());
		if (children == null) {
			Toast.makeText(context, R.string.invalid_dir, Toast.LENGTH_SHORT)
					.show();
		} else {
			currentDir = dir;
			entries = children;
			host.currentDir = dir.getAbsolutePath();
			// Sorting in place before the adapter is built keeps the row order and the click
			// handler's indexes in step.
			FileBrowser.sortFiles(entries);
			// The save directory is found by comparing its absolute path with
			// FileBrowser.resolvePath("save").
			if (currentDir.getAbsolutePath().equals(FileBrowser.resolvePath("save")))
				listView.setAdapter(new FileListAdapter(context));
			else
				listView.setAdapter(FileBrowser.createListAdapter(context, entries, host.prefsPrefix));
			
			try {
				String path = currentDir.getAbsolutePath();
				titleView.setText(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the outer entries field on every call, so it reflects whatever listDirectory stored
	 * last.
	 */
	public final class FileListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public FileListAdapter(Context ctx) {
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return entries.length;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId are placeholders; the row listeners read entries by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			final File entry;
			// A recycled row reuses the ViewHolder stored in its tag, which avoids repeating
			// findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_item_my_qipu, null);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.icon);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.file_name);
				holder.shareButton = (Button) convertView
						.findViewById(R.id.share);
				holder.editButton = (Button) convertView.findViewById(R.id.edit);
		      
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			entry = entries[position];
			holder.nameView.setText(entry.getName());
			// Directories hide the edit and share buttons; file rows make them visible again
			// because recycled views may have hidden them.
			if (entry.isDirectory()) {
				holder.iconView.setImageResource(R.drawable.folder);
				holder.editButton.setVisibility(View.GONE);
				holder.shareButton.setVisibility(View.GONE);
			} else {
				holder.iconView.setImageResource(R.drawable.file);
				holder.editButton.setVisibility(View.VISIBLE);
				holder.shareButton.setVisibility(View.VISIBLE);
			}
			// Listeners are set again on every bind so that a recycled row acts on the file now at
			// this position, not on the one it showed before.
			holder.editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					final EditText text = new EditText(context);
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.chnangeName)
						.setPositiveButton(R.string.okButtonText, new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								String newName = text.getText().toString();
								// An empty name leaves the file unchanged.
								if(!TextUtils.isEmpty(newName)) {
									String path = entry.getAbsolutePath();
									String oldName = FileFilters.baseName(path);
									// Cuts oldName's length off the end of the path to keep the
									// parent directory, then appends the new name with a ".pgn"
									// suffix.
									String newPath = path.substring(0, path.length() - oldName.length()) + newName + ".pgn";
									File newFile = new File(newPath);
									if (!entry.renameTo(newFile))
										Toast.makeText(context, R.string.rename_fail, Toast.LENGTH_SHORT).show();
									// The directory is listed again whether or not the rename
									// worked, so the rows match the disk.
									listDirectory(currentDir);
								}
							}
							})
						.setNegativeButton(R.string.cancelButtonText, new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
							});
					AlertDialog alert = builder.create();
					alert.setView(text);
					alert.show();
				}
			});
			
			holder.shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(View v) {

					FileFilters.share(context, entry);

				}
			});
			
			return convertView;
		}

		private final class ViewHolder {
			public ImageView iconView;
			public TextView nameView;
			public Button shareButton;
			public Button editButton;
		}

	}
}
