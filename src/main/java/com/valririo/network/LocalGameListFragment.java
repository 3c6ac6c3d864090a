/*
 * Fragment that shows the shared game-list layout with a row click handler, and no data source of
 * its own. It registers itself in NetworkHolder.localFragment from onCreate until onDestroy, so
 * other code can find it while it lives. Its view is rebuilt on each onCreateView, but the static
 * slot only changes with the fragment's own lifecycle.
 */
package com.valririo.network;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.valririo.R;

public class LocalGameListFragment extends Fragment {

	private AbsListView gameList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NetworkHolder.localFragment = LocalGameListFragment.this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.network_game_list, container, false);
		gameList = (AbsListView) view.findViewById(R.id.gameList);
		gameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}

		});
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reset so NetworkHolder never points at a destroyed fragment.
		NetworkHolder.localFragment = null;
	}

}
