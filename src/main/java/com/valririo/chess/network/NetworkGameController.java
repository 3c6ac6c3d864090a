/*
 * Drives a networked board: local moves, undo and resign go out through NetworkHolder.client, and
 * the client's GameEventListener callbacks for moves, undo, draw, resign, players entering and
 * leaving, and game start and end come back into this controller. It registers itself as the
 * client's only gameListener on construction, so the most recently built controller receives the
 * events. Board changes reuse BoardController, while view updates go to the NetworkPlayView held
 * in callback, mostly posted through uiHandler. myColor stays EMPTY, meaning spectator, until
 * requestStart copies it from the view.
 */
package com.valririo.chess.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.valririo.chess.BoardController;
import com.valririo.chess.BoardView;
import com.valririo.chess.R;
import com.valririo.chess.game.PieceColor;
import com.valririo.network.NetworkHolder;
import com.valririo.network.client.ChessClient;
import com.valririo.network.client.GameEventListener;
import com.valririo.network.common.ChineseChessGameInfo;
import com.valririo.network.common.Entity;
import com.valririo.network.common.GameInfo;

import java.util.ArrayList;

/**
 * 网络对战的游戏逻辑处理类
 * 
 * 网络对战的逻辑与普通对战所有不同，这里操作了界面，所以必须用独立的Controller
 * 
 */
public final class NetworkGameController extends BoardController implements GameEventListener {

	Resources resources;

	PieceColor myColor = PieceColor.EMPTY;

	public NetworkGameController(Context context, BoardView view) {
		super(context, view);
		NetworkHolder.client.gameListener = this;
		resources = context.getResources();
	}

	/**
	 * Replays a desk's recorded moves through the base makeMove, so they change the board without
	 * being sent to the server the way this class's makeMove would; a null list leaves the board
	 * unchanged.
	 */
	public void applyMoves(ChineseChessGameInfo gameInfo) {
		ArrayList<Integer> moves = gameInfo.getMoves();
		if (moves != null) {
			for (int i = 0; i < moves.size(); i++) {
				super.makeMove(moves.get(i));
			}
		}
	}

	public void requestStart() {
		NetworkHolder.client.sendGameData(2, 100, null);

		// The view sets its color before calling this, and isWatching depends on the value cached
		// here.
		myColor = ((NetworkPlayView) callback).getMyColor();

	}

	@Override
	public void undoMove() {
		NetworkHolder.client.sendGameData(5, 100, null);
	}

	@Override
	public void resign() {
		NetworkHolder.client.sendGameData(6, 100, null);
	}

	@Override
	public int makeMove(int move) {
		// Only a move the base controller accepts with result 0 is sent to the server; the turn is
		// refreshed either way, so thinking follows the side to move.
		int result = super.makeMove(move);
		if (result == 0) {
			NetworkHolder.client.sendGameData(4, 100, move);
		}
		((NetworkPlayView) callback).updateTurn(position.currentSide());

		return result;
	}

	@Override
	public void onGameStart() {
		uiHandler.post(new Runnable() {
			public void run() {
				enableInput();
				((NetworkPlayView) callback).startGame();
			}
		});
	}

	@Override
	public void onMove(Entity source, Object data) {
		// Moves whose source is this client's own entity are skipped because they were already
		// applied locally; others go through the base makeMove so they are not sent out again.
		if (!source.equals(NetworkHolder.client.myEntity)) {
			super.makeMove((Integer) data);
			((NetworkPlayView) callback).updateTurn(position.currentSide());
		}
	}

	private boolean isWatching() {
		return myColor == PieceColor.EMPTY;
	}

	private void showMessage(Entity source, String message) {
		// The sender's id is prefixed and a newline appended; the text is final so the posted
		// runnable can append it to the view's log.
		final String text = source.getId() + message + "\n";
		uiHandler.post(new Runnable() {
			public void run() {
				((NetworkPlayView) callback).appendLog(text);
			}
		});
	}

	@Override
	public void onSubCommand(final Entity source, int subCmd) {

		// Events from this client's own entity are ignored entirely, so only other entities'
		// requests reach the branches below.
		if (source.equals(NetworkHolder.client.myEntity)) {
			return;
		}
		if (subCmd == 100) {

			/*
			 * 悔棋请求无论如何都要显示一个确认对话框
			 */
			if (!isWatching() && !source.equals(NetworkHolder.client.myEntity)) {
				/*
				 * 不应该自动执行重做，还是要给一个提示信息
				 */
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						new AlertDialog.Builder(context).setMessage(
										source.getId() + " " + resources.getString(R.string.request_undo) + ", " + resources.getString(R.string.request_question))
										.setPositiveButton(R.string.request_agree, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												// Steps to undo: 1 when it is the local player's
												// turn (red to move with local red, or black to move
												// with local black), since the requester's move is
												// the latest; otherwise 2, which takes back the
												// local reply too. Example: local black with red to
												// move gives 2.
												int howMany = (position.isRedTurn() && myColor == PieceColor.RED)
																|| (!position.isRedTurn() && myColor == PieceColor.BLACK) ? 1 : 2;
												NetworkHolder.client.sendSubCommand(true, howMany);
												/**
												 * 本方同意对方悔棋请求，回退相应步数
												 */
												goBackward(howMany);
												((NetworkPlayView) callback).updateTurn(position.currentSide());
											}
										}).setNegativeButton(R.string.request_refuse, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												/**
												 * 本方拒绝对方悔棋请求
												 */
												NetworkHolder.client.sendSubCommand(false, 0);
											}
										}).setCancelable(false).create().show();
					}
				});
			}
			// The request is logged for players and spectators alike, whether or not a dialog was
			// shown.
			showMessage(source, resources.getString(R.string.request_undo));
		} else if (subCmd == 101) {

			// Here the source is the opponent who accepted the local request; side 0 with red to
			// move, or side 1 with black to move, means the source is to move, so only one move is
			// undone, otherwise 2.
			int howMany = (position.isRedTurn() && source.getSide() == 0) || (!position.isRedTurn() && source.getSide() == 1) ? 1 : 2;
			goBackward(howMany);
			((NetworkPlayView) callback).updateTurn(position.currentSide());
			/**
			 * 对方同意 则悔棋
			 */
			showMessage(source, resources.getString(R.string.agree_undo));
		}
	}

	@Override
	public void onPlayerAction(final Entity source, int subCmd) {
		if (subCmd == 100) {
			if (!isWatching() && !source.equals(NetworkHolder.client.myEntity)) {

				/*
				 * 认输请求是应该自动执行的
				 */
				NetworkHolder.client.sendGameData(6, 101, null);
				// thinking is set so the board stops on this resignation, and the status code is
				// chosen from the resigning entity's side.
				thinking = true;
				setStatus(source.getSide() == 0 ? 6 : 7);
			}
			showMessage(source, resources.getString(R.string.request_resign));
		} else {
			showMessage(source, resources.getString(R.string.agree_resign));
			/**
			 * 对方同意则中止本盘对方走棋
			 */
			thinking = true;
			// The status codes are swapped relative to the request branch and chosen from the side
			// of the entity that agreed.
			setStatus(source.getSide() == 0 ? 7 : 6);
		}
	}

	@Override
	public void onPlayerReadyChanged(final Entity source, int subCmd) {
		if (subCmd == 100) {
			if (!isWatching() && !source.equals(NetworkHolder.client.myEntity)) {
				uiHandler.post(new Runnable() {
					public void run() {
						new AlertDialog.Builder(context).setMessage(
										source.getId() + " " + resources.getString(R.string.request_draw) + ", " + resources.getString(R.string.request_question))
										.setPositiveButton(R.string.request_agree, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Agreeing reports the state to the server and sets
												// status 3 locally, the same status that is set when
												// the opponent's agreement arrives below.
												NetworkHolder.client.sendPlayerState(true);
												setStatus(3);
											}
										}).setNegativeButton(R.string.request_refuse, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												NetworkHolder.client.sendPlayerState(false);
											}
										}).setCancelable(false).create().show();
					}
				});
			}
			showMessage(source, resources.getString(R.string.request_draw));
		} else if (subCmd == 101) {
			showMessage(source, resources.getString(R.string.agree_draw));
			setStatus(3);
		}
	}

	@Override
	public void onPlayerEnter(Entity source) {
		if (!source.equals(NetworkHolder.client.myEntity)) {
			showMessage(source, resources.getString(R.string.network_join_game));
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					((NetworkPlayView) callback).refreshPlayerInfo();
				}
			});
		}
	}

	@Override
	public void onPlayerLeave(Entity source) {
		// A seated player (side 0 or 1) leaving while status is 0 counts as escaping: the server
		// is notified with a code chosen from the local side, and the status is set from the
		// leaver's side. Anyone else, or a leave at another status, is only logged.
		if ((source.getSide() == 0 || source.getSide() == 1) && status == 0) {
			showMessage(source, resources.getString(R.string.escape));
			ChessClient c = NetworkHolder.client;
			c.sendGameData(13, c.myEntity.getSide() == 0 ? 200 : 201,
							null);
			setStatus(source.getSide() == 0 ? 2 : 1);
		} else {
			showMessage(source, resources.getString(R.string.leave));
		}
		// Player info is refreshed in both cases.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				((NetworkPlayView) callback).refreshPlayerInfo();
			}
		});
	}

	@Override
	public void onGameInfoChanged(final GameInfo gameInfo) {
		// The cast expects the client to deliver ChineseChessGameInfo; passing it to the view also
		// enables the start button there.
		uiHandler.post(new Runnable() {
			public void run() {
				((NetworkPlayView) callback).setGameInfo((ChineseChessGameInfo) gameInfo);
			}
		});
	}

	@Override
	public void onGameEnd() {
		// The end of a game only resets the view through restartGame; the board is not touched
		// here.
		uiHandler.post(new Runnable() {
			public void run() {
				((NetworkPlayView) callback).restartGame();
			}
		});
	}

	@Override
	public void onChat(Entity source, String message) {
		// The player's own chat messages are skipped, as with moves and enter events.
		if (!source.equals(NetworkHolder.client.myEntity)) {
			showMessage(source, message);
		}

	}

}
