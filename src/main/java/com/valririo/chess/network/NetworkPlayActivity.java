/*
 * Network play screen holding three tabs (online users, desk list, friends) in a StackTabHost.
 * While resumed it registers itself as the shared client's connection listener. It disconnects and
 * clears that client when destroyed. Connection callbacks are posted to a Handler created in
 * onCreate, so their UI work runs on the thread that created the activity. A lost or failed
 * connection shows a toast, clears the client and closes the screen.
 */
package com.valririo.chess.network;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valririo.chess.R;
import com.valririo.chess.StatisticsSender;
import com.valririo.network.LocalGameListFragment;
import com.valririo.network.NetworkHolder;
import com.valririo.network.OnlineListFragment;
import com.valririo.network.StackTabHost;
import com.valririo.network.client.ConnectionListener;

public class NetworkPlayActivity extends FragmentActivity implements ConnectionListener {

	private Handler handler;

	private StackTabHost tabHost;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before any tab exists, so the connection callbacks always have a handler to post
		// to.
		handler = new Handler();
		setContentView(R.layout.network_game_main);

		tabHost = (StackTabHost) findViewById(android.R.id.tabhost);
		// The back-key handler later reads the activity stored here.
		tabHost.setActivity(this);
		tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

		tabHost.addTab(tabHost.newTabSpec("online").setIndicator(createTabView(R.string.network_online_list)), OnlineListFragment.class, null);

		tabHost.addTab(tabHost.newTabSpec("gameList").setIndicator(createTabView(R.string.network_gamelist)), DeskListFragment.class, null);

		tabHost.addTab(tabHost.newTabSpec("friends").setIndicator(createTabView(R.string.network_friends)), LocalGameListFragment.class, null);

		StatisticsSender.sendStatistics(2);
	}

	/**
	 * init custom view for host tab
	 * 
	 * @param resId the string shown on the tab
	 */
	private View createTabView(int resId) {
		// Inflated with no parent, because the tab host attaches this view as the tab indicator.
		final View view = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.network_game_tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(getResources().getString(resId));
		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// ask before leaving while the tab host still holds stacked pages
			if (tabHost.fragments.size() > 0) {
				// OK runs the tab host's exit listener, and cancel only closes the dialog.
				new AlertDialog.Builder(tabHost.getContext()).setMessage(R.string.confirm_exit)
						.setPositiveButton(android.R.string.ok, tabHost.exitListener)
						.setNegativeButton(android.R.string.cancel, null).setCancelable(true).create().show();
			} else {
				tabHost.activity.finish();
			}
			// Consuming the key stops the default back handling, which would otherwise finish the
			// activity right away.
			return true;
		}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (NetworkHolder.client != null) {
			// Registering again on each resume sends the shared client's events back to this
			// activity.
			NetworkHolder.client.connectionListener = this;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clearing the shared client means later screens see no connection.
		if (NetworkHolder.client != null) {
			NetworkHolder.client.disconnect();
			NetworkHolder.client = null;
		}
	}

	@Override
	public final void onConnectFailed() {
		handler.post(new Runnable() {

			@Override
			public final void run() {
				Toast.makeText(NetworkPlayActivity.this, "fail to connect to server", Toast.LENGTH_SHORT).show();
				// The client is cleared before finish, so onDestroy finds null and does not call
				// disconnect again.
				NetworkHolder.client = null;
				finish();
			}
		});
	}

	@Override
	public final void onDisconnected() {
		handler.post(new Runnable() {

			@Override
			public final void run() {
				Toast.makeText(NetworkPlayActivity.this, "disconnect from server", Toast.LENGTH_SHORT).show();
				NetworkHolder.client = null;
				finish();
			}
		});
	}

	@Override
	public final void onLoginResult(boolean loginSuccess) {
	}

	@Override
	public final void onDeskUpdated() {
		handler.post(new Runnable() {

			@Override
			public final void run() {
				// The desk list reloads only while its fragment is registered in NetworkHolder.
				if (NetworkHolder.gameListFragment != null) {
					NetworkHolder.gameListFragment.loadGames();
				}
			}
		});
	}

}
