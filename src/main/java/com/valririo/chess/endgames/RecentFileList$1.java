package com.valririo.chess.endgames;

import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the clicked recent entry in the chooser, then closes the chooser.
 */
final class RecentFileList$1 implements AdapterView.OnItemClickListener {
    final RecentFileList recentList;

    RecentFileList$1(RecentFileList recentFileList) {
        recentList = recentFileList;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        EndgameBook book = recentList.findGameView(position);
        EndgameEntry record = recentList.findRecord(position);
        // Both lookups give null for a key without '/' or for an unknown book, so such rows only
        // log.
        if(book == null || record == null) {
            System.err.println("invalid item");
        } else {
            EndgameChooserDialog dialog = recentList.owner;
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

            String key = (new StringBuilder(String.valueOf(book.name))).append('/').append(record.name).toString();
            dialog.onItemSelected(bookName, index);
            recentList.owner.close(false);
        }
    }
}
