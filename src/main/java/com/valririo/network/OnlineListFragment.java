/*
 * Online-player panel whose search and close buttons switch one flag, searching, between two
 * layouts. updateVisibility shows either the count layout or the search layout, never both. The
 * flag is reset to false on each onCreateView, so a rebuilt view always starts on the count
 * layout. The fragment publishes itself in NetworkHolder.onlineFragment for its whole lifecycle.
 */
package com.valririo.network;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valririo.R;

public class OnlineListFragment extends Fragment {

	private ListView onlineList;
	
	private View onlineNumLayout, onlineSearchLayout;
	
	private View searchButton, closeButton;
	
	/**
	 * Only decides which of the two layouts is visible; it is not stored in saved state.
	 */
	private boolean searching;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NetworkHolder.onlineFragment = OnlineListFragment.this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.network_game_online, container, false);
		onlineList = (ListView) view.findViewById(R.id.onlineList);
		onlineNumLayout = view.findViewById(R.id.onlineNumLayout);
		onlineSearchLayout = view.findViewById(R.id.onlineSearchLayout);
		searchButton = view.findViewById(R.id.searchBtn);
		closeButton = view.findViewById(R.id.closeBtn);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searching = true;
				updateVisibility();
			}

		});
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searching = false;
				updateVisibility();
			}

		});
		searching = false;
		// Applies the initial false state right away so the XML visibility of both layouts does
		// not matter.
		updateVisibility();
		return view;
	}
	
	/**
	 * Exactly one of the two layouts is GONE, so they swap in the same space.
	 */
	private void updateVisibility() {
		if (searching) {
			onlineNumLayout.setVisibility(View.GONE);
			onlineSearchLayout.setVisibility(View.VISIBLE);
		} else {
			onlineNumLayout.setVisibility(View.VISIBLE);
			onlineSearchLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reset so the static slot does not hold a destroyed fragment.
		NetworkHolder.onlineFragment = null;
	}

}
