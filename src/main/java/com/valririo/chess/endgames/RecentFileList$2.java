package com.valririo.chess.endgames;

import android.view.View;

final class RecentFileList$2 implements View.OnClickListener {
    final RecentFileList recentList;

    RecentFileList$2(RecentFileList recentFileList) {
        recentList = recentFileList;
    }

    @Override
    public final void onClick(View view) {
        // Clicking this view makes the owning dialog reload.
        recentList.owner.reload();
    }
}
