/*
 * Common base for play screens. It inflates a layout holding the board, button rows and clock
 * texts, and keeps undo/redo enabling and the choice between the normal and confirm button rows in
 * step with the board controller. When the time limit is on it sets up and starts the engine clock
 * and shows the two times in place of the title. Commands from an external board arrive through
 * boardListener, which the constructor installs in MainActivity.dataCallback, and are mapped onto
 * the same click handling or onto board taps.
 */
package com.valririo.chess.play;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valririo.chess.BoardView;
import com.valririo.chess.ChessPlayerView;
import com.valririo.chess.DataCallback;
import com.valririo.chess.MainActivity;
import com.valririo.chess.R;
import com.valririo.chess.game.GameClock;
import com.valririo.chess.game.TimeControl;
import com.valririo.util.Logs;

public abstract class BasePlayView extends ChessPlayerView implements GameClock.Listener {

	protected View commonBtnLayout, confirmBtnLayout;
	protected View newGameButton, startGameButton, undoButton, redoButton,
			revertBoardButton, resignButton, settingButton, backButton,
			confirmButton, cancelButton, saveButton;

	protected View playTimeInfo;
	protected TextView redTimeText, blackTimeText;
	/**
	 * Board position built up from external board commands; it is cleared after every command
	 * numbered below 20.
	 */
	int tapX = 0, tapY = 0;

	public BasePlayView(FragmentActivity context, int playMode) {
		super(context, playMode);
		// With the player not moving first, the computer makes its opening move as soon as the
		// view is built.
		if (!settings.playerFirst) {
			boardController.computerMoveFirst();
		}

		// 初始化数李棋盘接口
		MainActivity.dataCallback = boardListener;
	}

	/**
	 * 根据布局文件生成视图
	 * 
	 * @param layoutId
	 */
	protected final void inflateLayout(int layoutId) {
		// The layout is inflated with no parent and only attached by addView at the end, with
		// match-parent size in both directions.
		rootView = ((LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				layoutId, null);

		titleView = (TextView) rootView.findViewById(R.id.titleText);
		boardView = (BoardView) rootView.findViewById(R.id.boardView);
		commonBtnLayout = rootView.findViewById(R.id.commonBtnLayout);
		confirmBtnLayout = rootView.findViewById(R.id.confirmBtnLayout);

		newGameButton = findView(R.id.newGame);
		startGameButton = findView(R.id.startGame);
		undoButton = findView(R.id.undo);
		redoButton = findView(R.id.redo);
		resignButton = findView(R.id.resign);
		settingButton = findView(R.id.setting);
		backButton = findView(R.id.back);
		confirmButton = findView(R.id.play_confirm);
		cancelButton = findView(R.id.play_cancel);
		saveButton = findView(R.id.save);
		revertBoardButton = findView(R.id.revertBoard);

		playTimeInfo = rootView.findViewById(R.id.playTimeInfo);
		redTimeText = (TextView) rootView.findViewById(R.id.redTimeText);
		blackTimeText = (TextView) rootView.findViewById(R.id.blackTimeText);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(rootView, lp);
	}

	@Override
	public void refreshTitle() {
		super.refreshTitle();

		// In mode 2 input is not enabled and the clock is left as it was.
		if (mode != 2) {
			boardController.enableInput();
			setupClock();
		}
	}

	protected final void setupClock() {
		if (settings.limitTime) {
			if (playTimeInfo != null) {
				playTimeInfo.setVisibility(View.VISIBLE);
			}
			if (titleView != null)
				titleView.setVisibility(View.GONE);
			// 计时
			TimeControl timeControl = new TimeControl(settings.totalTime * 60
					* 1000, settings.overTime * 1000);
			// totalTime is scaled by 60*1000 and overTime by 1000, so totalTime 10 and overTime 30
			// give 600000 and 30000; the clock is reset and then started for whichever side is to
			// move.
			engine.clock.timeControl = timeControl;
			engine.clock.reset();
			engine.clock.listener = this;
			engine.clock.startTurn(engine.isRedTurn());
		} else {
			if (playTimeInfo != null) {
				playTimeInfo.setVisibility(View.GONE);
			}
			if (titleView != null)
				titleView.setVisibility(View.VISIBLE);
			// With no limit the clock is only reset, and no listener is attached to it here.
			engine.clock.reset();
		}
	}

	@Override
	public final void onUpdate() {
		// Unlike playTimeInfo, both time texts are used without a null check, so any layout that
		// can receive clock updates must contain them.
		redTimeText.setText(engine.clock.formatTime(true));
		blackTimeText.setText(engine.clock.formatTime(false));
	}

	@Override
	public final void loadBoard() {
		if (undoButton != null)
			undoButton.setEnabled(boardController.canGoBack());
		if (redoButton != null)
			redoButton.setEnabled(boardController.canGoForward());

		// While a move waits for confirmation, the confirm row replaces the normal button row.
		if (boardController.hasPendingMove()) {
			if (commonBtnLayout != null)
				commonBtnLayout.setVisibility(View.GONE);
			if (confirmBtnLayout != null)
				confirmBtnLayout.setVisibility(View.VISIBLE);
		} else {
			if (commonBtnLayout != null)
				commonBtnLayout.setVisibility(View.VISIBLE);
			if (confirmBtnLayout != null)
				confirmBtnLayout.setVisibility(View.GONE);
		}
	}

	@Override
    public void onClick(View view) {
        // The ids handled here return at once; every other id, including back, new game and
        // settings, goes on to the parent's handler.
        switch (view.getId()) {
        case R.id.undo:
            boardController.undoMove();
            return;
        case R.id.redo:
        	boardController.redoMove();
            return;
        case R.id.play_confirm:
        	boardController.confirmMove();
            return;
        case R.id.resign:
        	boardController.resign();
            return;
        case R.id.save:
            new SaveDialog(this).show();
            return;
        }
        super.onClick(view);
	}

	@Override
	public final void onTick() {
		uiHandler.sendEmptyMessage(7);
	}

	// 棋盘数据回调
	public DataCallback boardListener = new DataCallback() {

		@Override
		public void onDataReceived(int cmd, byte[] data) {
			switch (cmd) {

			case 1:
				// Command 1 reads data[1], so it needs at least two bytes; the light mode it
				// fetches is not used here.
				if (data != null && data[1] == 'I') {
					MainActivity.boardController.getLightMode();
				}
				break;

			case 2:
				// 切换灯光模式
				int lightMode = MainActivity.boardController.getLightMode();
				// The value 2 is tested as a bit: mode 1 becomes 2, while 2 or 3 becomes 1.
				if ((lightMode & 2) == 0) {
					MainActivity.boardController.setLightMode(2);
				} else {
					MainActivity.boardController.setLightMode(1);
				}
				break;

			case 3:
			case 4:
				break; // 忽略
			case 5:
				// Commands 5 to 7 reuse the on-screen button handlers, so they behave exactly like
				// taps on back, redo and undo.
				onClick(backButton); // 返回
				break;
			case 6:
				onClick(redoButton); // -->下一步
				break;
			case 7:
				onClick(undoButton); // <--上一步
				break;
			case 8:
				// 确定键
				if (data != null) {
					// Needs at least five bytes. After the shift, x must be odd and at most 17 and
					// y even and at most 19, and both are halved: data[3]=2, data[4]=19 gives
					// point (0,0), and data[3]=18, data[4]=1 gives (8,9); an even x such as 4 is
					// dropped.
					tapX = data[3] - 1;
					tapY = 19 - data[4];
					Logs.e("ChessPlayerPlayView", "before x_key:" + tapX
							+ " y_key" + tapY);
					if (tapX > 17 || tapX % 2 != 1 || tapY > 19 || tapY % 2 != 0)
						break;
					tapX = tapX / 2;
					tapY = tapY / 2;
					Logs.e("ChessPlayerPlayView", "after x_key:" + tapX
							+ " y_key" + tapY);

					Point dest = new Point(tapX, tapY);
					boardController.onBoardClick(dest);

				} else {
					// With no data, command 8 acts as the confirm button.
					onClick(confirmButton);// 确定键
				}
				break;
			default:
				// Commands 20 to 39 set x to cmd-19; commands 40 to 58 set y to 59-cmd, so 40
				// gives 19 and 58 gives 1, and 59 gives 0. These values are kept until a command
				// below 20 arrives.
				if (cmd >= 20 && cmd < 40) {
					tapX = cmd - 20 + 1;
				}
				if (cmd >= 40 && cmd < 60) {
					tapY = cmd - 40 + 1;
					if (tapY <= 19) {
						tapY = 20 - tapY;
					} else {
						tapY = 0;
					}
				}
				break;
			}
			// Runs after every command below 20, handled or not; commands of 60 and above leave
			// the position untouched.
			if (cmd < 20) {
				tapX = 0;
				tapY = 0;
			}
		}
	};
}
