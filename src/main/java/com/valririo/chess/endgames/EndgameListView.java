/*
 * Holds the views of the chooser's browsing screen and fills its list with either the loader's
 * book names or one book's entry names. showingFiles and selectedBook record which list is shown,
 * and the dialog's click handlers read them to interpret a row position. The dialog assigns the
 * view fields after inflating the stub, so showFiles and showBooks work only after that.
 */
package com.valririo.chess.endgames;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valririo.chess.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EndgameListView {
	EndgameChooserDialog dialog;
    private Context context;
    
    /**
     * Book list
     */
    EndgameLoader loader;
    /**
     * Selected book
     */
    EndgameBook selectedBook;
    
    /**
     * Whether the list is showing files or books
     */
    boolean showingFiles;
    
	View backButton;
	ViewStub stub;
	View contentView;
	TextView titleView;
	ListView listView;
	Button recentButton;
	
	/**
	 * Only creates the stub for the endgames_explorer layout. The dialog adds it to the window and
	 * inflates it.
	 */
	public EndgameListView(EndgameChooserDialog dlg) {
		this.dialog = dlg;
		this.context = dialog.getContext();
		this.loader = dialog.loader;
		stub = new ViewStub(context, R.layout.endgames_explorer);
	}
	
	/**
	 * Entry i of the book becomes row i, so a row position can be passed straight to getEntry.
	 */
	final void showFiles(EndgameBook book) {
		selectedBook = book;
        showingFiles = true;
        String[] items = new String[selectedBook.count()];
        for (int i = 0; i < selectedBook.count(); i++) {
            EndgameEntry entry = selectedBook.getEntry(i);
            items[i] = entry.name;
        }
        showItems(items);
	}
	
    final void showBooks() {
        String[] items = new String[loader.count()];
        for (int i = 0; i < loader.count(); i++) {
        	EndgameBook book = loader.getBook(i);
            items[i] = book.name;
        }
        showItems(items);
    }
    
    private void showItems(String[] fileNames) {
		List<Map<String, String>> listValues = new ArrayList<Map<String, String>>();
		for(int i = 0; i < fileNames.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			String s = fileNames[i];
			// Keeps only the text after the last '/', e.g. "set/Rook.che" becomes "Rook.che".
			// Because p must be above 0, a name like "/x" is shown unchanged.
			int p = s.lastIndexOf('/');
			if (p > 0) s = s.substring(p + 1);
			map.put("filename", s);
			listValues.add(map);
		}
		
		SimpleAdapter adapter = new SimpleAdapter(context, listValues,
				R.layout.qipu_list_item,
				new String[] {"filename"},
				new int[] {R.id.file_name});
		listView.setAdapter(adapter);
		// Sets the title after the adapter. In file mode it shows the selected book's name,
		// otherwise the endgames string.
		if (showingFiles) {
            titleView.setText(selectedBook.name);
		} else {
			titleView.setText(R.string.endgames);
		}
    }
}
