/*
 * Shows one desk's game inside a tab: it builds the board from the network layout, fills the red
 * and black player panels from the current desk, and forwards start, undo and resign to
 * NetworkGameController. The constructor derives the local color from client.myEntity's side (0
 * red, 1 black, anything else watching) and loads the desk's game info, falling back to
 * AppSettings. The flags gameStarted, waiting and finished gate later calls: startGame and
 * restartGame toggle the first two, and leaveDesk sets finished, after which refreshPlayerInfo,
 * refreshButtons and restartGame return at once.
 */
package com.valririo.chess.network;

import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.valririo.chess.R;
import com.valririo.chess.game.PieceColor;
import com.valririo.chess.play.BasePlayView;
import com.valririo.network.NetworkHolder;
import com.valririo.network.StackTabHost;
import com.valririo.network.client.ChessClient;
import com.valririo.network.common.ChineseChessGameInfo;
import com.valririo.network.common.DeskInfo;
import com.valririo.network.common.Entity;
import com.valririo.network.UserInfoDialogFragment;
import com.valririo.util.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * 该界面主要显示棋局
 * 
 */
public final class NetworkPlayView extends BasePlayView {

	/*
	 * 定义各方玩家视图组件
	 */
	private View redPlayerView;
	private TextView redPlayerName;
	private TextView redPlayerMove;

	private View blackPlayerView;
	private TextView blackPlayerName;
	private TextView blackPlayerMove;

	/**
	 * Loaded in setupBoard; onMessage shows it on a side's move line when it gets an empty message
	 * after the game starts.
	 */
	private String thinkingText;

	/**
	 * Set only by leaveDesk; once it is true, callbacks that arrive after leaving no longer
	 * refresh or restart the detached view.
	 */
	private boolean finished;
	
	/**
	 * The owning fragment; leaveDesk uses its tabHost and playView to remove this view.
	 */
	private NetworkTabFragment tabFragment;

	/**
	 * {@link #gameInfo}表示当前的游戏信息，游戏开始前是现在获得的，界面根据此信息决定展示一些升旗、参数设置等逻辑
	 * 游戏开始后，就是基本信息，用来表示当前的玩家、棋局当前的状态之内
	 */
	private ChineseChessGameInfo gameInfo;
	/**
	 * {@link #gameStarted}表示游戏是否已经开始，游戏没有开始前，棋局不应该接收的，去展示
	 */
	private boolean gameStarted;
	/**
	 * {@link #waiting}表示开始游戏之前是否需要等待，如果开始游戏前不需要等待设置，则直接切换到游戏开始； 而如果需要等待，则首先跳转到等待界面
	 */
	private boolean waiting;

	/**
	 * {@link #myColor}表示本机是哪一方（注意与客户端的 entity.side 做区分）
	 */
	private PieceColor myColor = PieceColor.EMPTY;

	public NetworkPlayView(FragmentActivity activity, NetworkTabFragment tabFragment) {
		super(activity, 2);
		/*
		 * gameInfo是由列表中获得的
		 */
		this.tabFragment = tabFragment;
		gameStarted = false;
		ChessClient client = NetworkHolder.client;
		// Uses the game info of the desk the entity sits at when the client's desk map has it;
		// otherwise null, which is replaced from settings below.
		gameInfo = (ChineseChessGameInfo) (client.myEntity != null && client.desks.containsKey(client.myEntity.getDeskId()) ? client.desks
						.get(client.myEntity.getDeskId()).gameInfo : null);

		Entity me = NetworkHolder.client.myEntity;
		// Side 0 maps to red and 1 to black; any other side, such as the 2 a full desk gives a
		// joiner, keeps EMPTY and makes this a spectator view.
		if (me.getSide() == 0) {
			myColor = PieceColor.RED;
		} else if (me.getSide() == 1) {
			myColor = PieceColor.BLACK;
		}
		// Runs after myColor is set, so a spectator's action buttons are hidden.
		refreshPlayerInfo();

		/*
		 * 列表中没有游戏信息时，由应用设置初始化
		 */
		if (gameInfo == null) {
			gameInfo = new ChineseChessGameInfo();
			gameInfo.mHandicap = settings.handicap;
			gameInfo.mLimitTime = settings.limitTime;
			gameInfo.mTotalTime = settings.totalTime;
			gameInfo.mOverTime = settings.overTime;
		}

		finished = false;
		waiting = true;
		playerPanel.init(false, false);
		((NetworkGameController) boardController).requestStart();

		// The start button stays disabled until setGameInfo receives desk info through the
		// controller.
		startGameButton.setEnabled(false);
	}

	protected final void setGameInfo(ChineseChessGameInfo gameInfo) {
		this.gameInfo = gameInfo;
		startGameButton.setEnabled(true);
	}

	protected final PieceColor getMyColor() {
		return myColor;
	}

	/**
	 * Although declared after the constructor, this field is initialized before the constructor
	 * body runs, so playerPanel is ready there.
	 */
	private final PlayerPanel playerPanel = new PlayerPanel();

	@Override
	public final void setupBoard() {
		super.inflateLayout(R.layout.network_playchess);
		redPlayerView = rootView.findViewById(R.id.redPlayer);
		redPlayerName = (TextView) rootView.findViewById(R.id.redPlayerName);
		redPlayerMove = (TextView) rootView.findViewById(R.id.redPlayerMove);

		blackPlayerView = rootView.findViewById(R.id.blackPlayer);
		blackPlayerName = (TextView) rootView.findViewById(R.id.blackPlayerName);
		blackPlayerMove = (TextView) rootView.findViewById(R.id.blackPlayerMove);

		// Tapping a player panel opens that seat's profile, while an empty seat or a missing desk
		// does nothing; player1 is the red seat and player2 the black one, matching
		// refreshPlayerInfo.
		redPlayerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeskInfo desk = NetworkHolder.client.getCurrentDesk();
				if (desk == null || desk.player1 == null)
					return;
				UserInfoDialogFragment userInfo = UserInfoDialogFragment.newInstance(desk.player1);
				userInfo.setCancelable(true);
				userInfo.show(activity.getSupportFragmentManager(), "UserInfo");
			}
		});
		blackPlayerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeskInfo desk = NetworkHolder.client.getCurrentDesk();
				if (desk == null || desk.player2 == null)
					return;
				UserInfoDialogFragment userInfo = UserInfoDialogFragment.newInstance(desk.player2);
				userInfo.setCancelable(true);
				userInfo.show(activity.getSupportFragmentManager(), "UserInfo");
			}
		});

		thinkingText = activity.getResources().getString(R.string.thinking);
	}

	/**
	 * 更新双方玩家名称，旁观时隐藏对局按钮
	 */
	protected final void refreshPlayerInfo() {
		if (finished)
			return;
		if (NetworkHolder.client == null)
			return;

		// A spectator gets every game action button hidden; each button is hidden only if it
		// exists.
		if (myColor == PieceColor.EMPTY) {
			if (newGameButton != null) {
				newGameButton.setVisibility(View.GONE);
			}
			if (startGameButton != null) {
				startGameButton.setVisibility(View.GONE);
			}
			if (undoButton != null) {
				undoButton.setVisibility(View.GONE);
			}
			if (redoButton != null) {
				redoButton.setVisibility(View.GONE);
			}
			if (resignButton != null) {
				resignButton.setVisibility(View.GONE);
			}
			if (cancelButton != null) {
				cancelButton.setVisibility(View.GONE);
			}
			if (confirmButton != null) {
				confirmButton.setVisibility(View.GONE);
			}
		}
		DeskInfo info = NetworkHolder.client.getCurrentDesk();
		String red = "";
		String black = "";
		// The player_i string is appended only to the local player's own name; for example, a red
		// local player sees their id followed by it on the red panel.
		if (myColor == PieceColor.RED) {
			red = getResources().getString(R.string.player_i);
		} else if (myColor == PieceColor.BLACK) {
			black = getResources().getString(R.string.player_i);
		}

		if (info != null) {
			/**
			 * 包含双方玩家信息
			 */
			if (info.player1 != null) {
				redPlayerName.setText(info.player1.getId() + red);
				playerPanel.setPlayerName(true, info.player1.getId());
			}
			if (info.player2 != null) {
				blackPlayerName.setText(info.player2.getId() + black);
				playerPanel.setPlayerName(false, info.player2.getId());
			}
		} else {
			// Without desk info only the local player's name is shown, on the side of their color;
			// a spectator gets no name here.
			Entity me = NetworkHolder.client.myEntity;
			if (myColor == PieceColor.RED) {
				redPlayerName.setText(me.getId() + red);
				playerPanel.setPlayerName(true, me.getId());
			} else if (myColor == PieceColor.BLACK) {
				blackPlayerName.setText(me.getId() + black);
				playerPanel.setPlayerName(false, me.getId());
			}
		}
	}

	@Override
	public void refreshTitle() {
		// After the base refresh, the desk's recorded moves are replayed so the board matches
		// gameInfo, then thinking is reset for the side to move.
		super.refreshTitle();
		((NetworkGameController) boardController).applyMoves(gameInfo);
		updateTurn(playerPanel.getTurn());
		refreshPlayerInfo();
	}

	protected void updateTurn(PieceColor turn) {
		// thinking is true whenever the side to move is not the local color; for a spectator
		// (EMPTY) it therefore never clears.
		boardController.thinking = turn != myColor;
	}

	protected void startGame() {
		gameStarted = true;
		boardController.enableInput();
		setupClock();
		refreshPlayerInfo();
		// With gameStarted already true, the empty message makes onMessage show the thinking text
		// on red's move line.
		uiHandler.post(new Runnable() {
			public void run() {
				NetworkPlayView.this.onMessage(true, "");
			}
		});
		updateTurn(playerPanel.getTurn());
	}

	@Override
	public void onMessage(boolean red, String message) {
		Logs.i("NetworkPlayView", "doShowMove() red:" + red + ", text:" + message);
		// Before the game starts, both move lines are cleared whatever was passed.
		if (!gameStarted) {
			redPlayerMove.setText(null);
			blackPlayerMove.setText(null);
		} else {
			if (message == null || message.length() == 0) {
				message = thinkingText;
			}
			if (red) {
				redPlayerMove.setText(message);
			} else {
				blackPlayerMove.setText(message);
			}
		}
	}

	@Override
	public void showExitConfirm() {
		if (NetworkHolder.client == null || NetworkHolder.client.myEntity == null) {
			// 如果客户端连接就没有建立，点击退出按钮时，就会出现空指针异常
			activity.finish();
			return;
		}

		Entity e = NetworkHolder.client.myEntity;
		// A spectator, or an entity with no seat (side -1 after leaving), leaves the desk at once
		// without the confirmation dialog.
		if (e.getSide() != 0 && e.getSide() != 1) {
			leaveDesk();
			return;
		}
		super.showExitConfirm();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.startGame:
				// waiting is set before refreshButtons, so the start button stays disabled until
				// restartGame clears it.
				waiting=true;
				((NetworkGameController) boardController).requestStart();
				refreshTitle();
				refreshButtons();
				break;
			default:
				super.onClick(v);
		}
	}

	public void refreshButtons() {
		if (finished)
			return;
		loadBoard();
		if (!gameStarted) {
			if (startGameButton != null) {
				// Applies only before the game starts: start is enabled when not waiting, and undo
				// and resign are disabled; after the start the buttons are left as they are.
				startGameButton.setEnabled(!waiting);
			}
			if (undoButton != null) {
				undoButton.setEnabled(false);
			}
			if (resignButton != null) {
				resignButton.setEnabled(false);
			}
		}

	}

	protected void leaveDesk() {
		pauseTimer();
		NetworkHolder.client.sendLeaveDesk();
		Entity me = NetworkHolder.client.myEntity;
		if (me != null) {
			// A desk and side of -1 mark the entity as seated nowhere, so showExitConfirm then
			// treats it as a non-player.
			me.setDeskId(-1);
			me.setSide(-1);
		}

		StackTabHost tabHost = tabFragment.tabHost;
		int activeTabIdx = tabHost.getCurrentTab();
		// TabHost can only clear all of its tabs, so the active spec is dropped, the rest are
		// re-added in order, and the first tab is selected; an out-of-range index leaves the tabs
		// as they are.
		if (activeTabIdx >= 0 && activeTabIdx < tabHost.tabSpecs.size()) {
			tabHost.tabSpecs.remove(activeTabIdx);
			List<TabHost.TabSpec> specs = new ArrayList<TabHost.TabSpec>();
			specs.addAll(tabHost.tabSpecs);
			tabHost.clearAllTabs();
			tabHost.tabSpecs.clear();
			for (TabHost.TabSpec spec : specs) {
				tabHost.addTab(spec);
			}
			tabHost.setCurrentTab(0);
		}
		// The view is detached from its parent and the fragment's reference is cleared, so
		// NetworkTabFragment.onExit will not call leaveDesk again.
		if (tabFragment.playView != null) {
			ViewGroup parent = (ViewGroup) tabFragment.playView.getParent();
			if (parent != null) {
				parent.removeView(tabFragment.playView);
			}
			tabHost.removeFragment(tabFragment);
			tabFragment.playView = null;
		}

		finished = true;
	}

	public void restartGame() {
		if (finished)
			return;
		gameStarted = false;
		// Clearing waiting lets refreshButtons enable the start button for the next game, and the
		// clock is paused until startGame sets it up again.
		waiting = false;
		pauseTimer();
		refreshPlayerInfo();
		refreshButtons();
	}

	public void appendLog(String message) {
		messageView.append(message);
	}

	/**
	 * Player panel: which sides the engine plays, the player names on the player views, whose turn it is
	 */
	private final class PlayerPanel {
		void init(boolean computerRed, boolean computerBlack) {
			engine.setFlags(computerRed, computerBlack);
		}

		void setPlayerName(boolean red, String name) {
			(red ? redPlayerView : blackPlayerView).setContentDescription(name);
		}

		PieceColor getTurn() {
			return engine.currentSide();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		switch (keyCode) {
			// Back is consumed here and goes through showExitConfirm, so a spectator leaves the
			// desk directly and a seated player gets the confirmation.
			case KeyEvent.KEYCODE_BACK:
				showExitConfirm();
				return true;
		}
		return super.onKeyDown(keyCode, e);
	}

}
