/*
 * Shows recently opened endgames, each stored in recentPaths as a book key and an entry number
 * joined by '/'. findBook and findRecord turn a list position back into the book and entry through
 * the loader taken from the owning dialog. When a row is tapped, the listener finds where that
 * entry sits in its book by name, passes the book name and index to the dialog, and closes it.
 */
package com.valririo.chess.endgames;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valririo.chess.R;

public final class RecentFileList {
	EndgameChooserDialog dialog;
	Context context;

	View contentView;
	TextView titleText;
	ListView fileList;
	View backButton;
	ViewStub stub;

	/** 最近访问过的文件记录 */
	String[] recentPaths;

	private EndgameLoader gameLibrary;

	public RecentFileList(EndgameChooserDialog owner) {
		super();
		this.dialog = owner;
		this.context = owner.getContext();
		this.gameLibrary = owner.loader;
		stub = new ViewStub(context, R.layout.recent_file_list);
	}

	/**
	 * Reports the index of the first book entry whose name equals the recorded entry's name, or -1
	 * if no name matches, then closes the dialog; a row whose book or entry can't be resolved only
	 * logs and leaves the dialog open.
	 */
	final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			EndgameBook book = findBook(position);
			EndgameEntry record = findRecord(position);
			if(book == null || record == null) {
				System.err.println("invalid item");
			} else {
				String bookName = book.name;
				// 根据记录名称找所选的项序号
				int index = -1;
				for(int i = 0; i < book.getEntries().size(); i++) {
					EndgameEntry entry = book.getEntries().get(i);
					if(!entry.name.equals(record.name)) {
						continue;
					}
					index = i;
					break;
				}

				dialog.onItemSelected(bookName, index);
				dialog.close(false);
			}
		}
	};


	/**
	 * Only the text before the first '/' is the book key, e.g. "k/3" looks up book "k"; a key with
	 * no '/' gives null. position must be a valid index into recentPaths.
	 */
	final EndgameBook findBook(int position) {
		String key = recentPaths[position];
		int index = key.indexOf('/');
		if (index < 0) {
			return null;
		}

		String bookKey = key.substring(0, index);
		return gameLibrary.findBook(bookKey);
	}

	final EndgameEntry findRecord(int position) {
		EndgameBook book = findBook(position);
		if (book != null) {
			String key = recentPaths[position];
			int index = key.indexOf('/');
			if (index < 0) {
				return null;
			}
			// The text after the first '/' must be a plain integer: "k/3" asks the book for entry
			// 3, while "k/" or "k/x" throws NumberFormatException.
			int num = Integer.parseInt(key.substring(index + 1));
			return book.getEntry(num);
		}
		return null;
	}
}
