/*
 * Base for game-list screens that leaves what create, select and load mean to its subclasses.
 * onCreateView inflates the shared list layout and connects the create button and list clicks to
 * the abstract hooks. It then calls loadGames as the last step, once the list and listeners exist.
 * Between onCreate and onDestroy the instance is published in NetworkHolder.gameListFragment so
 * other code can reach the live list. The tab host is looked up in onCreateView, so createTabView
 * only works after that has run.
 */
package com.valririo.network;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valririo.R;

public abstract class AbstractGameListFragment extends Fragment {

    protected AbsListView gameList;

    protected View createGameButton, autoJoinButton;

    protected StackTabHost tabHost;

    /**
     * Called on the UI thread when the create-game button is clicked.
     */
    public abstract void onCreateGame();

    /**
     * Receives the clicked row view, not its position or id.
     */
    public abstract void onGameSelected(View view);

    public abstract void loadGames();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkHolder.gameListFragment = this;
    }

    protected final View createTabView(String text) {
        // Needs tabHost, so it must be called after onCreateView has set it; a null parent means
        // the inflated view is not attached here.
        View result = LayoutInflater.from(tabHost.getContext()).inflate(
                R.layout.network_game_tabs_bg, null);
        TextView textView = (TextView) result.findViewById(R.id.tabsText);
        textView.setText(text);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assumes container is non-null and its root holds a view with android.R.id.tabhost that
        // is a StackTabHost; otherwise this throws.
        tabHost = (StackTabHost) container.getRootView().findViewById(android.R.id.tabhost);
        View view = inflater.inflate(R.layout.network_game_list, container, false);
        gameList = (AbsListView) view.findViewById(R.id.gameList);
        createGameButton = view.findViewById(R.id.create_game);
        autoJoinButton = view.findViewById(R.id.auto_join_game);
        createGameButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCreateGame();
            }

        });
        autoJoinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        gameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onGameSelected(view);
            }

        });
        // Runs last so subclasses can fill gameList and use the buttons already wired above.
        loadGames();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared on destroy so the static slot does not keep a dead fragment reachable.
        NetworkHolder.gameListFragment = null;
    }
}
