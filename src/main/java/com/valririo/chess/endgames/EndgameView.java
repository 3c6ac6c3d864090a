/*
 * Board screen for playing through endgame entries. The constructor creates a loader, which
 * unpacks the bundled files, registers this view's callback as the activity's data callback,
 * readies the board controller in game mode 5 and opens the chooser. A selection sets book and
 * entryIndex, and loadCurrentEntry then loads that entry's file into the engine and restarts the
 * controller. The previous and next buttons step entryIndex within the book. loadBoard syncs the
 * buttons' enabled state and swaps the normal button row for the confirm row while a move is
 * pending. The callback turns numeric input ids into button clicks, light-mode changes and board
 * taps.
 */
package com.valririo.chess.endgames;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valririo.chess.ChessPlayerView;
import com.valririo.chess.DataCallback;
import com.valririo.chess.MainActivity;
import com.valririo.chess.R;
import com.valririo.util.Logs;

public final class EndgameView extends ChessPlayerView {
    private EndgameLoader endgameLoader;
    private EndgameBook book;

    protected View commonButtons, confirmButtons, cancelButton, confirmButton;
    private View undoButton, redoButton, movePrevButton, moveNextButton;
    private MoveViews moveViews;
    private View finalResultLayout;
    private TextView finalResultText;
    private String yourTurnText;
    /**
     * entryIndex stays -1 until an entry is chosen; prev/next remain disabled while book is null.
     */
    private int entryIndex = -1;

    /**
     * Board coordinates kept between callback calls. Ids 8 and 20 to 59 set them, and any id below
     * 20 resets both to 0 once it has been handled.
     */
    int xKey = 0;
    int yKey = 0;

    public EndgameView(FragmentActivity ctx) {
        super(ctx, 3);

        endgameLoader = new EndgameLoader(ctx);

        // dataCallback is a static field, so data goes to whichever view registered most recently.
        MainActivity.dataCallback = callback;
        engine.setFlags(false,true);
        // A new game is started only if the engine is not already running, but the controller is
        // reset either way.
        if(!boardController.isEngineStarted()) {
            boardController.newGame(false);
        }
        boardController.reset();
        boardController.gameMode = 5;
        // With keepActivity false, cancelling this first chooser finishes the activity, because no
        // entry is loaded yet.
        showChooser(false);
    }

    @Override
    public final void setupBoard() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and attached at the end of this method with MATCH_PARENT in both
        // directions.
        rootView = mInflater.inflate(R.layout.endgames, null);

        // set the layout of ChessPlayerView.java
        titleView = rootView.findViewById(R.id.titleText);
        boardView = rootView.findViewById(R.id.boardView);

        commonButtons = rootView.findViewById(R.id.commonBtnLayout);
        confirmButtons = rootView.findViewById(R.id.confirmBtnLayout);

        findView(R.id.open);
        undoButton = findView(R.id.undo);
        redoButton = findView(R.id.redo);
        movePrevButton = findView(R.id.movePrev);
        moveNextButton = findView(R.id.moveNext);
        findView(R.id.revertBoard);
        findView(R.id.setting);
        findView(R.id.back);

        confirmButton = findView(R.id.play_confirm);
        cancelButton = findView(R.id.play_cancel);

        Resources rs = getContext().getResources();
        // Each cell's move text and progress bar are found by tags read from string resources, so
        // the red and black cells can share one layout.
        String moveTextViewTag = rs.getString(R.string.moveTextViewTag);
        String moveProgressBarTag = rs.getString(R.string.moveProgressBarTag);

        // set the layout of your chess game
        TextView head1 = rootView.findViewById(R.id.line1HeadText);
        View layout1 = rootView.findViewById(R.id.line1RedCell);
        TextView move1a = layout1.findViewWithTag(moveTextViewTag);
        ProgressBar prog1a = layout1.findViewWithTag(moveProgressBarTag);
        View layout2 = rootView.findViewById(R.id.line1BlackCell);
        TextView move1b = layout2.findViewWithTag(moveTextViewTag);
        ProgressBar prog1b = layout2.findViewWithTag(moveProgressBarTag);
        moveViews = new MoveViews(head1, move1a, prog1a, move1b, prog1b);

        finalResultLayout = rootView.findViewById(R.id.finalResultLayout);
        finalResultText = rootView.findViewById(R.id.finalResultText);

        yourTurnText = rs.getString(R.string.yourTurnText);

        // show the board
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(rootView, layoutParams);
    }

    /**
     * One move row: a heading, plus a move text and an optional progress bar for each side.
     * showText shows text for one side and hides that side's bar.
     */
    private final class MoveViews {
        TextView headText;
        TextView redText;
        TextView blackText;
        ProgressBar redBar;
        ProgressBar blackBar;

        public MoveViews(TextView head, TextView move1, ProgressBar prog1, TextView move2, ProgressBar prog2) {
            this.headText = head;
            this.redText = move1;
            this.blackText = move2;
            this.redBar = prog1;
            this.blackBar = prog2;
        }

        public final void showText(String text, boolean red) {
            if (red) {
                redText.setVisibility(VISIBLE);
                redText.setText(text);
                if (redBar != null) {
                    redBar.setVisibility(GONE);
                }
            } else {
                blackText.setVisibility(VISIBLE);
                blackText.setText(text);
                if (blackBar != null) {
                    blackBar.setVisibility(GONE);
                }
            }
        }
    }

    @Override
    public final void onMessage(boolean red, String text) {
        Logs.i("ChessPlayerEndGamesView", "showMove() red:" + red + ", text:" + text);

        if (text == null) {
            // && binds tighter than ||, so this reads (red and red is human) or (black and black
            // is human). A human side gets the your-turn text, and a computer side gets its
            // progress bar, if it has one, in place of the text.
            if (red && !engine.computerRed || !red && !engine.computerBlack) {
                moveViews.showText(yourTurnText, red);
            } else {
                // show the progress bar in place of the move text
                MoveViews views = moveViews;
                if (red && views.redBar != null) {
                    views.redBar.setVisibility(VISIBLE);
                    views.redText.setVisibility(GONE);
                } else if (!red && views.blackBar != null) {
                    views.blackBar.setVisibility(VISIBLE);
                    views.blackText.setVisibility(GONE);
                }
            }
        } else {
            moveViews.showText(text, red);
        }
    }

    @Override
    public final void loadBoard() {
        undoButton.setEnabled(boardController.canGoBack());
        redoButton.setEnabled(boardController.canGoForward());
        // Example: with 5 entries, index 0 disables previous and index 4 disables next. With no
        // book, both stay disabled.
        if (this.book != null) {
            movePrevButton.setEnabled(this.entryIndex > 0);
            moveNextButton.setEnabled(this.entryIndex < book.count() - 1);
        } else {
            movePrevButton.setEnabled(false);
            moveNextButton.setEnabled(false);
        }

        // A pending move hides the normal row and shows the confirm and cancel row until the
        // controller no longer reports one.
        if (boardController.hasPendingMove()) {
            if (commonButtons != null) commonButtons.setVisibility(GONE);
            if (confirmButtons != null) confirmButtons.setVisibility(VISIBLE);
        } else {
            if (commonButtons != null) commonButtons.setVisibility(VISIBLE);
            if (confirmButtons != null) confirmButtons.setVisibility(GONE);
        }
    }

    /**
     * Requires book to be set. An out-of-range index makes getEntry return null, and then nothing
     * changes. Example title: book "Basic", entry "Rook", index 2 of 10 gives "Basic/Rook (3/10)".
     */
    private void loadCurrentEntry() {
        EndgameEntry entry = book.getEntry(entryIndex);
        if (entry != null) {
            // Play is stopped before the engine loads the new file, and the controller is started
            // again only after the title is updated.
            boardController.setPlaying(false);
            engine.loadGameFile(entry.path);
            this.titleView.setText(book.name + '/' + entry.name + " (" + (entryIndex + 1) + '/' + book.count() + ")");
            boardController.start();
        }
    }

    private void showChooser(final boolean keepActivity) {
        EndgameChooserDialog dlg = new EndgameChooserDialog(getContext(), new EndgameChooserDialog.Listener() {
            @Override
            public void onSelected(String name, int idx) {
                EndgameBook book = endgameLoader.findBook(name);
                if (book != null) {
                    EndgameView.this.book = book;
                    // The index is not checked here. If it is out of range, loadCurrentEntry loads
                    // nothing, but entryIndex keeps the value.
                    EndgameView.this.entryIndex = idx;
                    loadCurrentEntry();
                }
            }

            @Override
            public final void onCancel() {
                // When the chooser was opened from the open button, keepActivity is true and
                // cancelling simply returns to the current entry.
                if (!keepActivity) {
                    activity.finish();
                }
            }
        }, endgameLoader);
        dlg.show();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.open: {
                showChooser(true);
                break;
            }
            case R.id.movePrev: {
                // book is not checked here because onSelected sets book and entryIndex together,
                // so an index above 0 means a book is set.
                if (entryIndex > 0) {
                    entryIndex--;
                    loadCurrentEntry();
                }
                break;
            }
            case R.id.moveNext: {
                if (book != null && entryIndex < book.count() - 1) {
                    entryIndex++;
                    loadCurrentEntry();
                }
                break;
            }
            case R.id.undo: {
                boardController.undoMove();
                break;
            }
            case R.id.redo: {
                boardController.redoMove();
                break;
            }
            case R.id.play_confirm: {
                boardController.confirmMove();
                break;
            }
            // Any other id, such as revertBoard, setting or back, is handled by ChessPlayerView.
            default: {
                super.onClick(v);
                break;
            }
        }
    }

    public DataCallback callback = new DataCallback() {
        @Override
        public final void onDataReceived(int id, byte[] data) {
            switch (id) {
                case 1:
                    if (data != null && data[1] == 'I') {
                        MainActivity.valriRio.getLightMode();
                    }
                    break;
                case 2:
                {
                    // toggle the light between mode 2 and mode 1
                    int lightMode = MainActivity.valriRio.getLightMode();
                    if (0 == (lightMode & 2)) {
                        MainActivity.valriRio.setLightMode(2);
                    } else {
                        MainActivity.valriRio.setLightMode(1);
                    }

                    break;
                }
                case 3: {
                    // Ids 3 to 7 call onClick with the matching button, so remote input goes
                    // through the same checks as a tap. Ids 5 and 7 both undo.
                    onClick(movePrevButton);
                    break;
                }
                case 4: {
                    onClick(moveNextButton);
                    break;
                }
                case 5: {
                    onClick(undoButton);
                    break;
                }
                case 6: {
                    onClick(redoButton);
                    break;
                }
                case 7:{
                    onClick(undoButton);
                    break;
                }
                case 8: {

                    if(data != null) {
                        // Raw values: x = data[3] - 1 and y = 19 - data[4]. Only odd x up to 17
                        // and even y up to 19 are accepted, then both are halved. Example: data[3]
                        // = 4 and data[4] = 15 give x = 3 and y = 4, so the board is tapped at (1,
                        // 2).
                        xKey = data[3] -1;
                        yKey = 19 - data[4];

                        Logs.e("ChessPlayerEndGamesView", "before x_key:"+xKey+" y_key"+yKey);
                        if((xKey <= 17 ) && (xKey%2 == 1) && (yKey<=19) && (yKey%2 ==0)) {
                            xKey = xKey/2;
                            yKey = yKey/2;
                            Logs.e("ChessPlayerEndGamesView", "after x_key:"+xKey+" y_key"+yKey);

                            Point position = new Point();
                            position.set(xKey,yKey);

                            boardController.onBoardClick(position);
                        }
                    } else {
                        // Id 8 with no data confirms the pending move.
                        onClick(confirmButton);
                    }
                    break;
                }
                default: {
                    // Ids 20 to 39 set xKey to 1 through 20. Ids 40 to 58 set yKey to 20 - (id -
                    // 39), e.g. 45 gives 14, and id 59 gives 0. These ids are 20 or more, so the
                    // reset below leaves the values set.
                    if ((id >= 20) && (id < 40)) {
                        xKey = id - 19;
                    }
                    if ((id >= 40) && (id < 60)) {
                        yKey = id - 39;
                        if(yKey <= 19) {
                            yKey = 20 - yKey;
                        } else {
                            yKey = 0;
                        }
                    }
                    break;
                }
            }

            // Runs after every id below 20, including id 8, which has already used the
            // coordinates.
            if(id < 20) {
                xKey = 0;
                yKey = 0;
            }
        }
    };
}
