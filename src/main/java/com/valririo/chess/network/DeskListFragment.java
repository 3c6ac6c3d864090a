/*
 * Lists the server's desks and lets the user create a desk or pick one; both paths end in
 * joinDesk, which records the chosen desk and side in client.myEntity, tells the server, and opens
 * or reuses a tab holding NetworkTabFragment. Creating a desk picks a free desk number and sends
 * the settings chosen in NewGameDialog before joining. Picking a row reads the desk number back
 * from the row's title text, so loadGames and onGameSelected must agree on the itemTitle column.
 * NetworkPlayView later reads the stored side to decide the local color.
 */
package com.valririo.chess.network;

import android.os.Bundle;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valririo.chess.AppSettings;
import com.valririo.chess.R;
import com.valririo.chess.play.NewGameDialog;
import com.valririo.network.AbstractGameListFragment;
import com.valririo.network.NetworkHolder;
import com.valririo.network.client.ChessClient;
import com.valririo.network.common.ChineseChessGameInfo;
import com.valririo.network.common.DeskInfo;
import com.valririo.util.Logs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeskListFragment extends AbstractGameListFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public final void onCreateGame() {
		// The dialog is not cancelable, so it ends only through its start listener, which both
		// announces the new desk and joins it.
		final NewGameDialog dialog = new NewGameDialog(getActivity(), AppSettings.getInstance(), new NewGameDialog.OnStartListener() {
			@Override
			final public void onSettingsChosen(AppSettings settings) {
				final ChineseChessGameInfo gameInfo = new ChineseChessGameInfo();
				ChessClient c = NetworkHolder.client;
				int deskId;
				if (c.desks != null) {
					/*
					 * 取第一个未被占用的桌号，都被占用则取下一个
					 */
					deskId = 0;
					// Scans numbers 1..size for the first gap: with desks {1,2,4} the size is 3
					// and 3 is free, so deskId is 3. With {1,2,3} there is no gap, deskId stays 0
					// and becomes size+1 = 4. An empty map skips the loop and also yields 1.
					for (int i = 1; i <= c.desks.size(); i++) {
						if (!c.desks.containsKey(i)) {
							deskId = i;
							break;
						}
					}
					if (deskId == 0) {
						deskId = c.desks.size() + 1;
					}
				} else {
					deskId = 1;
				}
				gameInfo.deskId = deskId;
				gameInfo.chessType = 2;
				gameInfo.mHandicap = settings.handicap;
				gameInfo.mLimitTime = settings.limitTime;
				gameInfo.mTotalTime = settings.totalTime;
				gameInfo.mOverTime = settings.overTime;
				NetworkHolder.client.sendGameData(1, 100, gameInfo);

				// Side 0 when the player goes first, else 1; NetworkPlayView maps side 0 to red
				// and 1 to black.
				joinDesk(gameInfo.deskId, settings.playerFirst ? 0 : 1);
			}
		}, true);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public final void onGameSelected(View v) {
		TextView titleView = (TextView) v.findViewById(R.id.itemTitle);
		// The desk number comes from the row title, which loadGames writes as String.valueOf of
		// the desk map key.
		final int deskId = Integer.parseInt(titleView.getText().toString());

		ChessClient client = NetworkHolder.client;
		// Reselecting the desk the entity already sits at rejoins with its stored side and skips
		// the info dialog.
		final boolean inDesk = client.myEntity != null && client.desks.containsKey(deskId) && client.myEntity.getDeskId() == deskId;

		if (inDesk) {
			joinDesk(deskId, NetworkHolder.client.myEntity.getSide());
		} else {
			DeskInfo deskInfo = NetworkHolder.client.getDesk(deskId);
			// Mode is 2 when both seats are taken, else 1. Side is 2 for a full desk, which
			// NetworkPlayView maps to neither red nor black; 1 when only player1 sits, so the
			// joiner takes black; otherwise 0, taking red.
			final int mode = deskInfo.player1 != null && deskInfo.player2 != null ? 2 : 1;
			final int side = deskInfo.player1 != null && deskInfo.player2 != null ? 2 : (deskInfo.player1 != null) ? (1)
							: 0;
			GameInfoDialog dialog = new GameInfoDialog(getActivity(), deskId, new GameInfoDialog.GameInfoListener() {
				@Override
				public void onConfirm(final ChineseChessGameInfo gameInfo) {
					// Accepting copies the desk's handicap and time settings into the shared
					// AppSettings instance before joining.
					AppSettings settings = AppSettings.getInstance();
					settings.handicap = gameInfo.mHandicap;
					settings.limitTime = gameInfo.mLimitTime;
					settings.totalTime = gameInfo.mTotalTime;
					settings.overTime = gameInfo.mOverTime;
					joinDesk(deskId, side);
				}
			}, mode);
			dialog.setCancelable(false);
			dialog.show();
		}

	}

	/**
	 * 加入游戏，打开新的 {@link NetworkTabFragment}
	 * 
	 * @param deskId 桌号
	 * @param side 本方所在的一方
	 */
	private void joinDesk(int deskId, int side) {
		// The tag allows one tab per desk: if that tab already exists, the entity is left
		// unchanged, nothing is sent, and the tab is only brought to the front.
		final String tag = "Desk-" + deskId;
		if (!tabHost.hasTab(tag)) {
			ChessClient client = NetworkHolder.client;
			// Desk and side are stored before the tab is added, because NetworkPlayView reads them
			// from myEntity when the tab's fragment builds its view.
			client.myEntity.setDeskId(deskId);
			client.myEntity.setSide(side);
			Logs.i("ChessClient", "create entity and join to server:" + client.myEntity);
			client.sendGameData(8, 100, deskId);

			tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(createTabView(tag)), NetworkTabFragment.class, null);
		}
		tabHost.setCurrentTabByTag(tag);
	}

	@Override
	public void loadGames() {
		// Each row map uses the keys of the adapter's from-array, matched by position to the view
		// ids; an empty seat shows "empty" instead of a player id.
		ArrayList<Map<String, Object>> games = new ArrayList<Map<String, Object>>();
		Map<Integer, DeskInfo> desks = NetworkHolder.client.desks;
		for (Integer key : desks.keySet()) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("itemTitle", String.valueOf(key));
			item.put("player1Icon", R.drawable.red_king);
			item.put("player2Icon", R.drawable.black_king);
			item.put("player1Text", desks.get(key).player1 == null ? "empty" : desks.get(key).player1.getId());
			item.put("player2Text", desks.get(key).player2 == null ? "empty" : desks.get(key).player2.getId());
			item.put("statusIcon", R.drawable.file);
			games.add(item);
		}
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), games, R.layout.network_game_list_item, new String[] { "itemTitle", "player1Icon", "player2Icon",
						"player1Text", "player2Text", "statusIcon" }, new int[] { R.id.itemTitle, R.id.player1Icon, R.id.player2Icon, R.id.player1Text,
						R.id.player2Text, R.id.statusIcon });

		gameList.setAdapter(adapter);
	}
}
