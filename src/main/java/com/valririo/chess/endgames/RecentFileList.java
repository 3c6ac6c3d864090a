package com.valririo.chess.endgames;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.valririo.chess.R;

/**
 * Lists recently opened endgames; each recentPaths entry has the form "bookKey/entryNumber", and
 * position must be a valid index into it.
 */
public final class RecentFileList {
	EndgameChooserDialog owner;
	Context context;

	View header;
	TextView titleText;
	ListView fileList;
	View emptyView;
	ViewStub stub;

	/** 最近访问过的文件记录 */
	String[] recentPaths;

	private EndgameLoader gameLibrary;

	public RecentFileList(EndgameChooserDialog owner) {
		super();
		this.owner = owner;
		this.context = owner.getContext();
		this.gameLibrary = owner.loader;
		stub = new ViewStub(context, R.layout.recent_file_list);
	}


	/**
	 * Returns the book named by the text before the first '/', e.g. "basic/12" gives book "basic";
	 * null when the key has no '/'.
	 */
	final EndgameBook findGameView(int position) {
		String key = recentPaths[position];
		int index = key.indexOf('/');
		if (index < 0) {
			return null;
		}

		String bookKey = key.substring(0, index);
		EndgameBook book = gameLibrary.findBook(bookKey);
		return book;
	}

	final EndgameEntry findRecord(int position) {
		EndgameBook book = findGameView(position);
		if (book != null) {
			String key = recentPaths[position];
			int index = key.indexOf('/');
			if (index < 0) {
				return null;
			}
			// The text after the first '/' is the entry number: "basic/12" gives entry 12.
			int num = Integer.parseInt(key.substring(index + 1));
			return book.getEntry(num);
		}
		return null;
	}
}
