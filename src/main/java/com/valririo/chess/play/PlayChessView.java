/*
 * The main player-against-player or player-against-computer screen, built on BasePlayView in mode
 * 1. setupBoard inflates the layout and wires a move panel that shows the latest red and black
 * move text, a your-turn prompt, or a progress bar while the computer is thinking. The new game
 * button opens NewGameDialog and applies the chosen settings to the engine and board controller
 * before refreshing the title, which in the base class re-enables input and restarts the clock.
 */
package com.valririo.chess.play;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valririo.chess.AppSettings;
import com.valririo.chess.MainActivity;
import com.valririo.chess.R;
import com.valririo.chess.game.GameClock;
import com.valririo.util.Logs;

public final class PlayChessView extends BasePlayView implements GameClock.Listener {
	private MovePanel moveLines;
	private View finalResultLayout;
	private TextView finalResultText;
	private String yourTurnText;

	public PlayChessView(FragmentActivity context) {
		super(context, 1);
	}

	@Override
	public final void setupBoard() {
		// inflateLayout must run first, since every lookup below searches rootView.
		super.inflateLayout(R.layout.playchess);
		
		Resources res = getContext().getResources();
		// Move texts and progress bars inside each cell are found by tags held in string
		// resources; a progress bar may be missing, but the move texts are used as if present.
		String moveTextTag = res.getString(R.string.moveTextViewTag);
		String moveProgressTag = res.getString(R.string.moveProgressBarTag);

		TextView headText = (TextView) rootView.findViewById(R.id.line1HeadText);
		View redCell = rootView.findViewById(R.id.line1RedCell);
		TextView redMoveText = (TextView)redCell.findViewWithTag(moveTextTag);
		ProgressBar redProgress = (ProgressBar)redCell.findViewWithTag(moveProgressTag);
		
		View blackCell = rootView.findViewById(R.id.line1BlackCell);
		TextView blackMoveText = (TextView)blackCell.findViewWithTag(moveTextTag);
		ProgressBar blackProgress = (ProgressBar)blackCell.findViewWithTag(moveProgressTag);
		
		moveLines = new MovePanel(
				headText,
				redMoveText, redProgress,
				blackMoveText, blackProgress);
		
		finalResultLayout = rootView.findViewById(R.id.finalResultLayout);
		finalResultText = (TextView) rootView.findViewById(R.id.finalResultText);
		yourTurnText = res.getString(R.string.yourTurnText);
	}

	@Override
	public final void onMessage(boolean red, String message) {
		Logs.i("ChessPlayerPlayView", "showMove() red:" + red + ", text:" + message);
		// A null message is a status update: on a side the human plays it shows the your-turn
		// text, e.g. red with computerRed false; on a computer side it shows the progress bar
		// instead.
		if (message == null) {
			if ((red && !engine.computerRed) || (!red && !engine.computerBlack)) {
				//是你的回合
				moveLines.showText(yourTurnText, red);
			} else {
				// 显示电脑思考进度
				MovePanel panel = moveLines;
				// With no progress bar for that side, the previous move text simply stays on
				// screen.
				if (red && panel.redProgress != null) {
					panel.redProgress.setVisibility(View.VISIBLE);
					panel.redMoveText.setVisibility(View.GONE);
				} else if (!red && panel.blackProgress != null) {
					panel.blackProgress.setVisibility(View.VISIBLE);
					panel.blackMoveText.setVisibility(View.GONE);
				}
			}
		} else {
			moveLines.showText(message, red);
		}
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.newGame:
			new NewGameDialog(getContext(), settings, new NewGameDialog.OnStartListener() {
				@Override
				public void onSettingsChosen(AppSettings chosenSettings) {
					// The dialog was given this view's settings object and hands the same object
					// back, so reading settings here sees the chosen values.
					engine.setFlags(settings.computerRed, settings.computerBlack);
					boardController.searchDepth = settings.level;
					refreshTitle();
					// 清除棋盘所有灯
					if (MainActivity.boardController != null) {
						MainActivity.boardController.clearAllLight();
					}
				}
			}).show();
			return;

		}
		super.onClick(view);
	}

	/**
	 * 着法面板
	 */
	private final class MovePanel {
		TextView headText;
		TextView redMoveText, blackMoveText;
		ProgressBar redProgress, blackProgress;
		public MovePanel(TextView headText,
				TextView redMoveText, ProgressBar redProgress,
				TextView blackMoveText, ProgressBar blackProgress) {
			this.headText = headText;
			this.redMoveText = redMoveText;
			this.blackMoveText = blackMoveText;
			this.redProgress = redProgress;
			this.blackProgress = blackProgress;
		}
		
		/**
		 * 显示着法名称
		 */
		public void showText(String text, boolean red) {
			if (red) {
				redMoveText.setVisibility(View.VISIBLE);
				redMoveText.setText(text);
				if (redProgress != null) {
					redProgress.setVisibility(View.GONE);
				}
			} else {
				blackMoveText.setVisibility(View.VISIBLE);
				blackMoveText.setText(text);
				if (blackProgress != null) {
					blackProgress.setVisibility(View.GONE);
				}
			}
		}
	
	}

}
