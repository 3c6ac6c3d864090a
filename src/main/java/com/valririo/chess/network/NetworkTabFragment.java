/*
 * Hosts a NetworkPlayView as a tab page of the StackTabHost, creating the view once and returning
 * the same instance whenever the view is created again. It ties the view's clock to the fragment's
 * pause and resume, and leaves the desk on exit or destroy.
 */
package com.valririo.chess.network;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valririo.chess.MainActivity;
import com.valririo.network.NetworkHolder;
import com.valririo.network.StackTabHost;
import com.valririo.network.StackableFragment;

/**
 * 该Fragment由主界面的  {@link StackTabHost} 打开，主要是在该Fragment中显示 {@link NetworkPlayView}
 * 
 */
public class NetworkTabFragment extends StackableFragment {
	
	NetworkPlayView playView = null;
	
	StackTabHost tabHost;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A View can have only one parent, so a reused playView is detached from its previous
		// container before it is returned.
		if (playView == null) {
			View root = container.getRootView();
			// The host is found from the container's root view, and the loop keeps
			// tabHost.fragments free of duplicates.
			tabHost = (StackTabHost)root.findViewById(android.R.id.tabhost);
			// 本Fragment只在 tabHost 中登记一次
			boolean registered = false;
			for (int i = 0; i < tabHost.fragments.size(); i++) {
				if (tabHost.fragments.get(i).equals(this)) {
					registered = true;
					break;
				}
			}
			if (!registered) {
				tabHost.fragments.add(this);
			}
			
			playView = new NetworkPlayView(getActivity(), this);
		}
		else {
			ViewGroup parent = (ViewGroup)playView.getParent();
			if (parent != null) {
				parent.removeView(playView);
			}
		}
		return playView;
	}
	
	@Override
	public final void onExit() {
		if (playView != null) {
			playView.leaveDesk();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (playView != null) {
			playView.pauseTimer();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (playView != null) {
			playView.resumeTimer();
		}
	}
	
	@Override
	public void onDestroy() {
		// The main activity's listener is told first, and the desk is then left through the client
		// whether or not onExit ran before.
		if (MainActivity.networkListener != null) {
			MainActivity.networkListener.onNetworkTabDestroyed();
		}
		super.onDestroy();
		if (NetworkHolder.client != null) {
			NetworkHolder.client.sendLeaveDesk();
		}
	}

}
