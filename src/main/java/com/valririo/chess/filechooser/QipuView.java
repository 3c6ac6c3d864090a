/*
 * Shows a game record on the board and steps through it. The constructor resets the engine and the
 * board, opens a file passed in a VIEW intent or else the file chooser, and starts read-only.
 * setupBoard inflates the layout and wires the buttons. loadBoard rebuilds the game header at the
 * root, the comment and error text, the button states and which button bar is visible. Button
 * clicks, the context menu, the auto-play handler and external DataCallback messages all end in
 * goForward, goBack or onClick. Try mode lifts read-only, and auto-play turns try mode off and
 * steps one move per message 1.
 */
package com.valririo.chess.filechooser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valririo.chess.BoardView;
import com.valririo.chess.DataCallback;
import com.valririo.chess.MainActivity;
import com.valririo.chess.R;
import com.valririo.chess.game.MoveNode;
import com.valririo.chess.gamefile.PgnFile;
import com.valririo.tts.TtsHelper;

public final class QipuView extends BasePlayView implements
									View.OnCreateContextMenuListener {

	private TextView moveModeLabel;

	protected View commonButtons;
	protected View confirmButtons;
	protected View confirmButton, cancelButton;
	private View movePrevButton, moveNextButton, moreButton;
	
	private boolean autoPlaying = false, tryMode = false;
	private Handler handler;
	
	protected String infoText = "";
	private String errorText;
	
	int pendingIndex = -1;
	/**
	 * Static, so every instance shares the last position set by boardListener; the constructor
	 * clears it.
	 */
	static int pieceCol = 0, pieceRow = 0;
	
	public QipuView(FragmentActivity activity) {
		super(activity);
		pieceCol = 0;
		pieceRow = 0;
		// Field initializers have already run at this point, so boardListener is set. Registering
		// it on the static MainActivity.dataCallback sends external data to the most recently
		// created view.
		MainActivity.dataCallback = boardListener;
		tryMode = false;
		setReadOnly(!tryMode);
		// The base constructor set ready to true; it is cleared here while the game loads.
		ready = false;
		engine.reset(); engine.setFlags(false, false);
		boardController.reset();
		handler = new MessageHandler();

		Intent intent = activity.getIntent();
		String action = intent.getAction();
		boolean openDefault = true;
		if (Intent.ACTION_VIEW.equals(action) && intent.getData() != null) {
			String fullPath = intent.getData().getPath();
			// On Android N and later a path that starts with "/external" is rebased onto the
			// external storage directory; for example "/external/qipu/a.pgn" becomes that
			// directory followed by "/qipu/a.pgn".
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
					&& fullPath.startsWith("/external")) {
				fullPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ fullPath.substring("/external".length());
			}
			Log.w("ChessPlayerQipuView", "open file:" + fullPath);
			if (engine.loadGameFile(fullPath)) {
				openDefault = false;
				titleView.setText(fullPath);
			}
		} 
		// With no file loaded from the intent, the chooser opens with canCancel false, so
		// dismissing it finishes the activity.
		if (openDefault) {
			showFileDialog(false);
		}
		
	}
	
	@Override
	public final void setupBoard() {		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.qipu, null);
		titleView = (TextView) rootView.findViewById(R.id.titleText);
		boardView = (BoardView) rootView.findViewById(R.id.boardView);
		commonButtons = rootView.findViewById(R.id.commonBtnLayout);
		confirmButtons = rootView.findViewById(R.id.confirmBtnLayout);

		confirmButton = findView(R.id.play_confirm);
		cancelButton = findView(R.id.play_cancel);
		findView(R.id.setting);
		findView(R.id.back);
		findView(R.id.open);
		movePrevButton = findView(R.id.movePrev);
		moveNextButton = findView(R.id.moveNext);
		moreButton = findView(R.id.more);
		moreButton.setOnCreateContextMenuListener(this);
		findView(R.id.revertBoard);
		findView(R.id.prevComment);
		findView(R.id.nextComment);
		moveModeLabel = (TextView) rootView.findViewById(R.id.currentMoveMode);
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		this.addView(rootView, params);
		errorText = "";
	}
	
	
	@Override
	public final void loadBoard() {
		super.loadBoard();
		
		// A pending move swaps the normal buttons for the confirm and cancel bar until the move is
		// settled.
		if (boardController.hasPendingMove()) {
			if (commonButtons!=null) commonButtons.setVisibility(View.GONE);
			if (confirmButtons!=null) confirmButtons.setVisibility(View.VISIBLE);
		} else {
			if (commonButtons!=null) commonButtons.setVisibility(View.VISIBLE);
			if (confirmButtons!=null) confirmButtons.setVisibility(View.GONE);
		}
		
		MoveNode currentMove = engine.gameTree.current;
		// The date, player and result header is built only at the root move; at any other move
		// infoText is empty.
		if (currentMove == engine.gameTree.root) {
			Resources res = getContext().getResources();
			PgnFile pgn = engine.pgnFile;
			infoText = "";
			if (pgn.date != null && !pgn.date.isEmpty()) {
				infoText += res.getString(R.string.date_info) + pgn.date + "\n";
			}
			infoText += res.getString(R.string.player_info);
			infoText += res.getString(R.string.player_info_red) + " - ";
			String redName = pgn.redName;
			String redRating = pgn.redRating;
			if (redName != null && !redName.isEmpty())
				infoText += redName;
			if (redRating != null && !redRating.isEmpty())
				infoText += "(" + redRating + ")";
			infoText += ",      ";
			infoText += res.getString(R.string.player_info_black) + " - ";
			String blackName = pgn.blackName;
			String blackRating = pgn.blackRating;
			if (blackName != null && !blackName.isEmpty())
				infoText += blackName;
			if (blackRating != null && !blackRating.isEmpty())
				infoText += "(" + blackRating + ")";
			infoText += "\n";
			infoText += res.getString(R.string.result_info);
			// Result codes 0 to 3 mean not finished, red wins, draw and black wins; any other
			// value adds nothing after the result label.
			switch (pgn.result) {
				case 0:
					infoText += res.getString(R.string.result_not_finished);
					break;
				case 1:
					infoText += res.getString(R.string.result_info_red);
					infoText += res.getString(R.string.result_win);
					break;
				case 2:
					infoText += res.getString(R.string.result_draw);
					break;
				case 3:
					infoText += res.getString(R.string.result_info_black);
					infoText += res.getString(R.string.result_win);
					break;
				default:
					break;
			}
			infoText += "\n\n";
		}
		else infoText = "";

		if (moveModeLabel != null)
			moveModeLabel.setVisibility(pendingIndex>0 ? View.VISIBLE : View.GONE);
		movePrevButton.setEnabled(currentMove.parent != null);
		moveNextButton.setEnabled(currentMove.hasChildren());
		
		if (messageView != null) {
			// Outside try mode, or after a successful move, shows header, comment and red error
			// text. A failed try-mode move shows only the error message instead.
			if (!tryMode || !moveFailed) {
				SpannableStringBuilder strBuilder = new SpannableStringBuilder();
				if (infoText != null && !infoText.isEmpty()) {
					SpannableString spannableString;
					spannableString = new SpannableString(infoText);
					ForegroundColorSpan style1 = new ForegroundColorSpan(Color.BLACK);
					spannableString.setSpan(style1, 0, infoText.length(), 0);
					strBuilder.append(spannableString);
				}
				String comment = currentMove.fen; // a move's fen field holds its comment text
				if (comment != null) {
					SpannableString spannableString = new SpannableString(comment);
					ForegroundColorSpan style2 = new ForegroundColorSpan(Color.BLACK);
					spannableString.setSpan(style2, 0, comment.length(), 0);
					strBuilder.append(spannableString);
				}
				if (!errorText.isEmpty()) {
					SpannableString spannableString;
					spannableString = new SpannableString(errorText);
					ForegroundColorSpan style = new ForegroundColorSpan(Color.RED);
					spannableString.setSpan(style, 0, errorText.length(), 0);
					strBuilder.append(spannableString);
				}
				messageView.setText(strBuilder, TextView.BufferType.SPANNABLE);
			} else {
				String text1 = getContext().getResources().getString(R.string.endgames_error);
				messageView.setText(text1 + errorText);
			}
		}
	}

	private void showFileDialog(final boolean canCancel) {
		FileChooserDialog dlg;
		dlg = new FileChooserDialog(this.getContext(), new FileChooserDialog.FileChooserListener() {
			@Override
			public void onFileSelected(String fullPath, String title) {
				if (engine.loadGameFile(fullPath)) {
					titleView.setText(title);
					boardController.updateFromMove();
				}
			}
			@Override
			public void onDismiss() {
				// Only the first chooser, opened without a cancel option, closes the activity when
				// dismissed.
				if (!canCancel) {
					activity.finish();
				}
			}
		});
		dlg.show();
	}
	
	@Override
	public final void onClick(View v) {
		int id = v.getId();
		// Every click clears the variation marker; only the variation dialog's callback sets it
		// again.
		pendingIndex = -1;
		switch (id) {
			case R.id.open:
				showFileDialog(true);
				break;
			case R.id.movePrev:
				goBack(1);
				break;
			case R.id.moveNext:
				// With more than one continuation, the dialog's choice is stored in nextIndex so
				// that goForward follows that branch.
				int numPossibleMoves = engine.gameTree.current.childCount();
				if (numPossibleMoves > 1) {
					VariationDialog dlg = new VariationDialog(this.getContext(),
							numPossibleMoves,
							new VariationDialog.VariationListener() {
								@Override
								public void onVariationSelected(int index) {
									pendingIndex = index;
									engine.gameTree.current.nextIndex = index;
									goForward(1);
									boardController.refreshBoard();
								}
							}
							);
					dlg.show();
				}
				else
					goForward(1);
				break;
			case R.id.play_confirm:
				boardController.confirmMove();
				break;
			case R.id.more:
				v.showContextMenu();
				break;
			case R.id.prevComment:
				gotoPrevComment();
				break;
			case R.id.nextComment:
				gotoNextComment();
				break;
			default:
				// Other ids, such as setting, back and revertBoard, are handled by the superclass.
				super.onClick(v);
				break;
		}
	}

    private final class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Skips the step once the activity is destroyed, and then schedules nothing
                    // more, which ends auto-play.
                    if (!activity.isDestroyed()) {
                        goForward(1);
                        // Reschedules itself every autoPlayTime seconds (delay in ms, e.g. 3 s
                        // gives 3000) until the line's last move is reached.
                        if (engine.gameTree.depth < engine.gameTree.lastDepth()) {
                            handler.sendEmptyMessageDelayed(1, settings.autoPlayTime * 1000);
                        } else {
                            autoPlaying = false;
                        }
                    }
                    break;
            }
        }
    }
	
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = ((Activity) getContext()).getMenuInflater();
		inflater.inflate(R.menu.qipu_more_menu, menu);
		// Updates titles and enabled states on every opening, so the menu reflects the current
		// depth and modes.
		int size = menu.size();
		for (int i = 0; i < size; i++) {
			MenuItem item = menu.getItem(i);
			int id = item.getItemId();
			switch (id) {
			case R.id.action_autoplay:
				if (autoPlaying)
					item.setTitle(getContext().getResources().getString(R.string.btn_autoplay_stop));
				else
					item.setTitle(getContext().getResources().getString(R.string.btn_autoplay));
				break;
			case R.id.action_tostart:
				if (engine.gameTree.depth > 0)
					item.setEnabled(true);
				else
					item.setEnabled(false);
				break;
			case R.id.action_toend:
				if (engine.gameTree.depth < engine.gameTree.lastDepth())
					item.setEnabled(true);
				else
					item.setEnabled(false);
				break;
			case R.id.action_prev10:
				if (engine.gameTree.depth > 0)
					item.setEnabled(true);
				else
					item.setEnabled(false);
				break;
			case R.id.action_next10:
				if (engine.gameTree.depth < engine.gameTree.lastDepth())
					item.setEnabled(true);
				else
					item.setEnabled(false);
				break;
			case R.id.action_trymode:
				if (tryMode) {
					item.setTitle(getContext().getResources().getString(R.string.btn_trymode_stop));
				} else {
					item.setTitle(getContext().getResources().getString(R.string.btn_trymode));
				}
				
				// Try mode cannot be toggled while auto-play runs.
				if (autoPlaying) {
					item.setEnabled(false);
				}
				break;
			}
		}
		((Activity) getContext()).onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public final boolean onMenuItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.action_autoplay:
			// Stopping removes any queued step. Starting forces try mode off, which makes the
			// board read-only, and the first step comes after autoPlayTime seconds.
			if (autoPlaying) {
				autoPlaying = false;
				handler.removeMessages(1);
			} else {
				tryMode = false;
				setReadOnly(!tryMode);
				autoPlaying = true;
				handler.sendEmptyMessageDelayed(1, settings.autoPlayTime * 1000);
			}
			break;
		case R.id.action_tostart:
			// A 256-step jump serves as go-to-start, and the matching forward jump as go-to-end,
			// for any depth up to 256.
			goBack(256);
			break;
		case R.id.action_toend:
			goForward(256);
			break;
		case R.id.action_prev10:
			goBack(10);
			break;
		case R.id.action_next10:
			goForward(10);
			break;
		case R.id.action_trymode:
			tryMode = !tryMode;
			setReadOnly(!tryMode);
			requestRedraw();
			break;
		}
		
		// Every item is passed on to the superclass as well, whether or not it was handled here.
		return super.onMenuItemSelected(item);
	}

	/**
	 * Maps external codes to actions: 2 toggles the light mode, 5 and 7 step back, 6 steps
	 * forward, and 8 confirms a move. Codes from 0x14 upward set the column or the row that the
	 * next confirm uses.
	 */
	public final DataCallback boardListener = new DataCallback() {
		@Override
		public final void onDataReceived(int what, byte[] data) {
			int imode;
			switch (what) {
				case 1: {
					if (data!=null && data[1]=='I') {
						MainActivity.boardController.getLightMode();
					}
				} break;
				case 2: { //change mode
					// Bit 2 decides the new mode; for example, a light mode of 3 gives 3 & 2 = 2,
					// so the mode becomes 1.
					imode = MainActivity.boardController.getLightMode() & 2;
					if (imode==0) {
						MainActivity.boardController.setLightMode(2);
					} else {
						MainActivity.boardController.setLightMode(1);
					}
				} break;
				case 3: {
				} break;
				case 4: {
				} break;
				case 5: { //上一步
					onClick(movePrevButton);
				} break;
				case 6: { //下一步
					onClick(moveNextButton);
				} break;
				case 7: { //上一步
					onClick(movePrevButton);
				} break;
				case 8: { //confirm pose
					if (data!=null) {
						// For example, data[3]=1 and data[4]=19 give column 0 and row 0.
						pieceCol = data[3]-1;
						pieceRow = 19 - data[4];
						onClick(confirmButton);
					} else onClick(confirmButton);
				} break;
				default: // 0x14..0x3b: 棋子的列和行
					// Column codes map upward from 1, so 0x14 gives 1 and 0x27 gives 20. Row codes
					// are inverted, so 0x28 gives 20 - 1 = 19 and 0x3b gives 20, which falls to 0.
					if (what>=0x14 && what<0x28) pieceCol=what-0x13;
					if (what>=0x28 && what<0x3c) {
						pieceRow=what-0x27;
						if (pieceRow<=19) pieceRow = 20-pieceRow;
						else pieceRow = 0;
					}
			}
			// Any code below 0x14, including 8, clears the stored position after it is handled, so
			// a position sent with 8 is only valid during that confirm.
			if (what < 0x14) { pieceCol = 0; pieceRow=0; }
		}
	};

	@Override
	public final void pauseTimer() {
		// Pausing only stops text-to-speech.
		TtsHelper.stop();
		return;
	}
	
}
