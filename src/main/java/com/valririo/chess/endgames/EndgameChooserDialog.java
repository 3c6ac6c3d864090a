/*
 * Full-screen dialog for choosing an endgame entry, either by browsing a book and then an entry or
 * from a recent list, with the choice reported to a Listener. The constructor reads the last
 * opened category and up to five recent items from the default shared preferences, then builds the
 * browser. Picking an entry records "category/index" at the head of the recent list and calls
 * close(false), which saves the category and recent list. Any other dismissal reports onCancel.
 * The constructor fixes mode at 1, so only the endgames branches of the mode switches run.
 */
package com.valririo.chess.endgames;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.valririo.FullScreenDialog;
import com.valririo.chess.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EndgameChooserDialog extends FullScreenDialog {
    /**
     * A listener that listens dialog events, such as manual selections of items,
     * or a cancellation.
     */
    public interface Listener {
        /**
         * Called when a game item is selected
         * @param category Category name
         * @param idx index of the item in the category
         */
        void onSelected(String category, int idx);

        /**
         * Called when the user cancels the selection
         */
        void onCancel();
    }

    SharedPreferences preferences;
    private int mode;
    /**
     * Starts true so that any dismissal not made through close(false), such as the back key,
     * reports onCancel.
     */
    private boolean cancelled = true;

    private String lastCategory;
    private String categoryType;

    // last 5 selected games
    private ArrayList<String> recentFiles = new ArrayList<>(5);

    private Listener listener;
    EndgameLoader loader;

    /**
     * The loader is shared with the list views, so books and indexes mean the same thing in the
     * dialog and its caller.
     */
    public EndgameChooserDialog(Context context, Listener l, EndgameLoader loader) {
        super(context);

        this.listener = l;
        this.mode = 1;
        this.loader = loader;

        // A window feature must be requested before any content is set, so this comes before
        // setupView, which calls setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        switch (mode) {
            case 1: {
                categoryType = "endgames";
                // The key is "last_endgames_category_name". It is null when nothing was saved, and
                // then setupView opens on the book list.
                lastCategory = preferences.getString("last_" + categoryType + "_category_name", null);
                break;
            }
            case 0:
            default:
                break;
        }

        loadRecent();
        setupView();
    }

    /**
     * Can run more than once, through reload, and each run builds a new EndgameListView and
     * replaces the dialog's content.
     */
    private void setupView() {
        EndgameListView listView = new EndgameListView(this);
        // The stub is placed in the dialog first because a ViewStub cannot inflate without a
        // parent.
        setContentView(listView.stub);

        // initialize values from parent
        String lastCategory = this.lastCategory;

        // get content view.
        listView.contentView = listView.stub.inflate();
        listView.listView = listView.contentView.findViewById(R.id.files);
        listView.titleView = listView.contentView.findViewById(R.id.titleText);
        listView.backButton = listView.contentView.findViewById(R.id.back);
        listView.recentButton = listView.contentView.findViewById(R.id.recentFilesButton);

        // load data
        listView.showingFiles = false;
        // Reopens the last category only if the loader still has a book with that exact name;
        // otherwise the book list is shown.
        EndgameBook book = lastCategory == null ? null : listView.loader.findBook(lastCategory);
        if (book != null) {
            listView.showFiles(book);
        } else {
            listView.showBooks();
        }

        // install event listeners
        listView.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row position is a book index while books are listed and an entry index while a
                // book's entries are listed.
                if (!listView.showingFiles) {
                    EndgameBook book = listView.loader.getBook(position);
                    listView.showFiles(book);
                } else {
                    String name = listView.selectedBook.name;
                    listView.dialog.onItemSelected(name, position);
                    // onItemSelected runs before close(false), so the new item is already in the
                    // recent list when close saves it.
                    listView.dialog.close(false);
                }
            }
        });

        listView.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Back steps from the entry list to the book list, and from the book list it
                // closes the dialog as a cancellation.
                if (listView.showingFiles) {
                    listView.showingFiles = false;
                    listView.showBooks();
                } else {
                    listView.dialog.close(true);
                }
            }
        });

        listView.recentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                listView.dialog.showRecentFiles();
            }
        });

        applyFullScreenSize();
    }

    /**
     * Replaces the content with the recent list. Its back button calls reload, which rebuilds the
     * browser starting from the last category.
     */
    protected final void showRecentFiles() {
        RecentFileList listView = new RecentFileList(this);
        setContentView(listView.stub);

        // initialize values from parent
        List<String> recentFiles = this.recentFiles;

        // get content view.
        listView.contentView = listView.stub.inflate();
        if (recentFiles != null) {
            listView.recentPaths = recentFiles.toArray(new String[recentFiles.size()]);
        }

        listView.fileList = listView.contentView.findViewById(R.id.files);
        listView.backButton = listView.contentView.findViewById(R.id.back);
        listView.titleText = listView.contentView.findViewById(R.id.titleText);
        listView.titleText.setText(R.string.recent_files);

        // install event listeners
        listView.fileList.setOnItemClickListener(listView.listener);
        listView.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                listView.dialog.reload();
            }
        });

        // load data
        List<Map<String, String>> listValues = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        // A recent path gets a row only when findRecord returns an entry. Example: with recent
        // paths ["A/3", "B/9"] and only "A/3" found, one row is shown.
        for (int i = 0; i < listView.recentPaths.length; i++) {
            Map<String, String> map = new HashMap<>();
            EndgameEntry entry = listView.findRecord(i);
            if (entry != null) {
                EndgameBook book = listView.findBook(i);
                // Row text is the entry name, a line break, then the book name in brackets, e.g.
                // "Rook\n[ Basic]".
                String s = entry.name + "\n[ " + book.name + "]";
                map.put("filename", s);
                listValues.add(map);
                shown.add(listView.recentPaths[i]);
            }
        }
        // Clicks index recentPaths by row, so it keeps only the listed entries.
        listView.recentPaths = shown.toArray(new String[0]);

        SimpleAdapter adapter = new SimpleAdapter(listView.context, listValues,
                R.layout.qipu_list_item,
                new String[] {"filename"},
                new int[] {R.id.file_name});

        listView.fileList.setAdapter(adapter);
        applyFullScreenSize();
    }

    protected final void reload() {
        setupView();
    }

    /**
     * lastCategory is set before the lookup, so it changes even when no book has that name. In
     * that case nothing is recorded and the listener is not called.
     */
    protected final void onItemSelected(String category, int idx) {
        lastCategory = category;

        EndgameBook book = loader.findBook(lastCategory);
        if (book == null) {
            System.err.println("invalid category item name:" + category);
            return;
        }

        // Stored as "category/index", e.g. "Basic/4" for entry 4 of book "Basic".
        recordRecent(lastCategory + "/" + idx);

        if (listener != null) {
            listener.onSelected(category, idx);
        }
    }

    /**
     * Moves encodedPath to the head and keeps at most five items. Only the first four old items
     * are scanned, and any case-insensitive match is dropped. Example: [a,b,c,d,e] with "c" gives
     * [c,a,b,d], and with "f" it gives [f,a,b,c,d].
     */
    private void recordRecent(String encodedPath) {
        // put the name to the head of the list
        int sz = recentFiles.size();
        String[] bak = new String[5];
        int n = 0;
        if (sz >= 5) {
            n = 4;
        } else {
            n = sz;
        }
        int r = 0;
        for (int i = 0; i < n; i++) {
            String s = recentFiles.get(i);
            if (!s.equalsIgnoreCase(encodedPath)) {
                bak[r++] = s;
            }
        }
        recentFiles.clear();
        recentFiles.add(encodedPath);
        for (int i = 0, n2 = 1; i < r; i++) {
            recentFiles.add(bak[i]);
            if (++n2 >= 5) {
                break;
            }
        }
    }

    /**
     * Reads endgames_recent_item0 to endgames_recent_item4 in order and stops at the first missing
     * key, so the saved order is kept.
     */
    private void loadRecent() {
        switch (mode) {
            case 1: {
                for (int i = 0; i < 5; i++) {
                    String key = "endgames_recent_item" + i;
                    String item = preferences.getString(key, null);
                    if (item == null) break;
                    recentFiles.add(item);
                }

                break;
            }
            case 0:
            default:
                break;
        }
    }

    @Override
    public final void dismiss() {
        // onCancel is called before the dialog is actually dismissed.
        if (cancelled && listener != null) {
            listener.onCancel();
        }
        super.dismiss();
    }

    protected final void close(boolean cancel) {
        // The flag must be set before dismiss, which reads it to decide whether to report a
        // cancellation.
        this.cancelled = cancel;
        this.dismiss();

        // Save preferences
        if (!cancel) {
            SharedPreferences.Editor editor = preferences.edit();
            switch (mode) {
                case 1: {
                    editor.putString("last_" + categoryType + "_category_name", lastCategory);
                    break;
                }
                case 0:
                default:
                    break;

            }
            editor.apply();

            // save recent games
            switch (mode) {
                case 1: {
                    editor = preferences.edit();
                    // Each item is written under the same "endgames_recent_item" + index keys that
                    // loadRecent reads.
                    for (int i = 0; i < recentFiles.size(); i++) {
                        String key = "endgames_recent_item" + i;
                        editor.putString(key, recentFiles.get(i));
                    }
                    editor.apply();
                    break;
                }
                case 0:
                default:
                    break;
            }
        }
    }
}
