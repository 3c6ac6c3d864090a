/*
 * Runs two clients against a game server started when the class loads: the app, driven through its
 * activities, plays red, and a ChessClient held in other plays black and logs every event it
 * receives into seen. open() walks the route from MainActivity through registration and login to a
 * started game, after which tests exchange moves, undo requests, draws, resignations and chat.
 * Replies arrive from the network, so every check polls with waitFor, which also drains the main
 * looper. Player names come from a shared counter so repeated opens never reuse a name on the
 * server, and close() tears down both clients after each test.
 */
package com.valririo.chess.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;
import com.valririo.chess.AppSettings;
import com.valririo.chess.MainActivity;
import com.valririo.chess.R;
import com.valririo.chess.game.ChessEngine;
import com.valririo.network.LoginActivity;
import com.valririo.network.NetworkHolder;
import com.valririo.network.RegisterActivity;
import com.valririo.network.StackTabHost;
import com.valririo.network.client.ChessClient;
import com.valririo.network.client.GameEventListener;
import com.valririo.network.client.NetworkClient;
import com.valririo.network.common.Entity;
import com.valririo.network.common.GameInfo;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Online play against the stand-in game server: red plays in the app, black is a second client. */
@RunWith(RobolectricTestRunner.class)
public class NetworkPlayTest {

    static { try { stubs.server.GameServer.main(new String[0]); } catch (Exception e) { e.printStackTrace(); } }

    /**
     * Seeded from nanoTime so names differ between runs against the same server; each name takes
     * the next value.
     */
    static int seq = (int) (System.nanoTime() % 100000);
    String red, black;
    ActivityController<NetworkPlayActivity> lobby;
    NetworkPlayView view;
    ChessClient other;
    /**
     * A synchronized list, since the listener adds entries on whatever thread delivers events
     * while the test thread reads them.
     */
    final List<String> seen = new Vector<String>(); // what black's client received

    @After
    public void close() {
        // Fields are nulled after teardown, so a second call, as @After makes after a test already
        // called close(), does nothing.
        if (lobby != null) lobby.destroy();
        if (other != null) other.disconnect();
        lobby = null;
        other = null;
    }

    static boolean waitFor(Callable<Boolean> c) throws Exception {
        // Up to 300 tries 20 ms apart, about six seconds; each try drains the main looper so
        // callbacks posted there run before the next check.
        for (int i = 0; i < 300 && !c.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The last call decides the result, so a condition met only by the final idle still
        // passes.
        return c.call();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so calling next twice on the same activity
        // builds the second activity started from it.
        Intent i = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, i).setup().get();
    }

    static void type(Activity a, int id, String text) { ((TextView) a.findViewById(id)).setText(text); }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** Registers the user through the login screen's register form. */
    void register(LoginActivity login, String user) throws Exception {
        login.findViewById(R.id.register).performClick();
        final RegisterActivity reg = next(login, RegisterActivity.class);
        type(reg, R.id.user, user);
        type(reg, R.id.nickName, user + "Nick");
        type(reg, R.id.password, "12345");
        type(reg, R.id.passwordConfirm, "12345");
        // With password "12345" the form shows the too-short error; with "123456" but a different
        // confirmation, the mismatch error; the button stays disabled in both cases.
        assertFalse(reg.findViewById(R.id.register).isEnabled());
        assertEquals(reg.getString(R.string.error_password_less_than_6), text(reg, R.id.error_msg));
        type(reg, R.id.password, "123456");
        assertFalse(reg.findViewById(R.id.register).isEnabled());
        assertEquals(reg.getString(R.string.error_password_confirm), text(reg, R.id.error_msg));
        type(reg, R.id.passwordConfirm, "123456");
        reg.findViewById(R.id.register).performClick();
        // A successful registration finishes the form and toasts reg_success; the login screen
        // stays for the next user.
        assertTrue(waitFor(() -> reg.isFinishing()));
        assertEquals(reg.getString(R.string.reg_success), ShadowToast.getTextOfLatestToast());
    }

    /** From MainActivity: both register, red logs in (a wrong password first), creates a desk; black joins; both start. */
    void open() throws Exception {
        red = "red" + seq++;
        black = "black" + seq++;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.entry_online).performClick();
        final LoginActivity login = next(main, LoginActivity.class);
        register(login, red);
        register(login, black);
        type(login, R.id.user, red);
        // A wrong password first: the test waits for the failure toast and checks that no client
        // was kept.
        type(login, R.id.password, "654321");
        login.findViewById(R.id.login).performClick();
        assertTrue(waitFor(() -> "login failure!".equals(ShadowToast.getTextOfLatestToast()) && NetworkHolder.client == null));
        type(login, R.id.password, "123456");
        login.findViewById(R.id.login).performClick();
        assertTrue(waitFor(() -> login.isFinishing()));
        Intent play = shadowOf(login).getNextStartedActivity();
        // A successful login starts the lobby with the PLAY action.
        assertEquals("com.valririo.network.PLAY", play.getAction());
        lobby = Robolectric.buildActivity(NetworkPlayActivity.class, play).setup();
        NetworkPlayActivity activity = lobby.get();
        final StackTabHost tabs = (StackTabHost) activity.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("gameList");
        // The client's own entity is set only once the server has answered, so desks can't be
        // created before this.
        assertTrue(waitFor(() -> NetworkHolder.client.myEntity != null));
        boolean first = AppSettings.getInstance().playerFirst;
        // playerFirst is true only while the desk is created, then restored at once because
        // AppSettings is a shared singleton.
        AppSettings.getInstance().playerFirst = true;
        activity.findViewById(R.id.create_game).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        AppSettings.getInstance().playerFirst = first;
        final int desk = NetworkHolder.client.myEntity.getDeskId();
        // The desk's tab fragment and its play view appear asynchronously after creation.
        assertTrue(waitFor(() -> !tabs.fragments.isEmpty() && ((NetworkTabFragment) tabs.fragments.get(0)).playView != null));
        view = ((NetworkTabFragment) tabs.fragments.get(0)).playView;
        assertTrue(waitFor(() -> view.findViewById(R.id.startGame).isEnabled()));

        // Black logs in as a second client with user, password, room and host in that order.
        other = new ChessClient(2, new String[] {black, "123456", "ChineseChessGameRoom", AppSettings.serverHost("x")});
        other.gameListener = recorder();
        // Waits until black has its entity and also knows red's desk before joining it.
        assertTrue(waitFor(() -> other.myEntity != null && other.desks.containsKey(desk)));
        // Black sets its desk and side 1 locally, then sends two game-data messages; the "info"
        // event proves the server answered.
        other.myEntity.setDeskId(desk);
        other.myEntity.setSide(1);
        other.sendGameData(8, 100, desk);
        other.sendGameData(2, 100, null);
        assertTrue(waitFor(() -> seen.contains("info")));
        view.findViewById(R.id.startGame).performClick();
        other.sendGameData(2, 100, null);
        // The game is running once black has seen the start event and red's controller accepts
        // input.
        assertTrue(waitFor(() -> seen.contains("start") && controller().isInputEnabled()));
        assertTrue(text(activity, R.id.blackPlayerName).startsWith(black));
    }

    /**
     * Red's client listener is its NetworkGameController, which also handles red's board taps.
     */
    NetworkGameController controller() { return (NetworkGameController) NetworkHolder.client.gameListener; }

    int plies() { return controller().getPosition().gameTree.depth; }

    /** Red taps from and to on its board (files a-i = 0-8, rank r at row 9 - r). */
    void redMoves(int fx, int fr, int tx, int tr) {
        // For example redMoves(7, 2, 4, 2) taps (7,7) then (4,7), which is H2-E2.
        controller().onBoardClick(new Point(fx, 9 - fr));
        controller().onBoardClick(new Point(tx, 9 - tr));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Black's client sends a move given in ICCS, as its board would. */
    void blackMoves(String iccs) throws Exception {
        // The ply count is taken before sending, so the wait ends only once red's tree has grown
        // by black's move.
        final int n = plies();
        other.sendGameData(4, 100, controller().getPosition().fromIccsCode(ChessEngine.packIccs(iccs.toCharArray())));
        assertTrue(waitFor(() -> plies() == n + 1));
    }

    /** Red's board asks about black's request; red agrees. */
    void agreeToBlacksRequest() throws Exception {
        // Waits for an alert whose message begins with black's name, red's prompt about black's
        // request.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(black)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    GameEventListener recorder() {
        return new GameEventListener() {
            public void onPlayerAction(Entity p, int a) { seen.add("action" + a); }
            public void onPlayerEnter(Entity p) { }
            public void onPlayerLeave(Entity p) { }
            public void onPlayerReadyChanged(Entity p, int r) { seen.add("ready" + r); }
            public void onGameStart() { seen.add("start"); }
            public void onGameEnd() { seen.add("end"); }
            public void onGameInfoChanged(GameInfo g) { seen.add("info"); }
            public void onChat(Entity p, String m) { }
            // Moves are logged as "move" plus lower-case ICCS, so red's H2-E2 appears as
            // "moveh2e2".
            public void onMove(Entity p, Object m) { seen.add("move" + new String(ChessEngine.unpackIccs(ChessEngine.toIccsCode((Integer) m)))); }
            public void onSubCommand(Entity p, int s) { seen.add("sub" + s); }
        };
    }

    @Test
    public void registersLogsInAndPlaysAMoveAgainstAnotherPlayer() throws Exception {
        open();
        // to the lobby's desk list and back: the desk's board is shown again
        StackTabHost tabs = (StackTabHost) lobby.get().findViewById(android.R.id.tabhost);
        // Remembered so the test can return to the desk's tab after visiting the list.
        String deskTab = tabs.getCurrentTabTag();
        tabs.setCurrentTabByTag("gameList");
        shadowOf(Looper.getMainLooper()).idle();
        tabs.setCurrentTabByTag(deskTab);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment must show the same NetworkPlayView instance again, not a rebuilt one.
        assertEquals(view, ((NetworkTabFragment) tabs.fragments.get(0)).getView());
        redMoves(7, 2, 4, 2);
        assertTrue(waitFor(() -> seen.contains("moveh2e2")));
        blackMoves("h7e7");
        // Two plies: red's move and black's reply.
        assertEquals(2, plies());
    }

    @Test
    public void registeringWithTheServerDownSaysThereIsNoConnection() throws Exception {
        // The host property and NetworkClient.instance are saved and reset, so this test builds a
        // client for the unreachable host and later tests build a fresh one for the real host.
        String host = System.getProperty("server.host");
        NetworkClient.instance = null;
        System.setProperty("server.host", "127.0.0.2"); // nothing listens there
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.entry_online).performClick();
            LoginActivity login = next(main, LoginActivity.class);
            login.findViewById(R.id.register).performClick();
            RegisterActivity reg = next(login, RegisterActivity.class);
            type(reg, R.id.user, "nobody");
            type(reg, R.id.password, "123456");
            type(reg, R.id.passwordConfirm, "123456");
            reg.findViewById(R.id.register).performClick();
            // Registration with no reachable server ends in the reg_fail_no_connect toast.
            assertTrue(waitFor(() -> reg.getString(R.string.reg_fail_no_connect).equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            System.setProperty("server.host", host);
            NetworkClient.instance = null;
        }
    }

    @Test
    public void agreedUndoLeavesBothBoardsAtTheSamePly() throws Exception {
        open();
        redMoves(7, 2, 4, 2);
        blackMoves("h7e7");
        // black asks to take back its move, red agrees: red goes back one ply, as black does
        other.sendGameData(5, 100, null);
        agreeToBlacksRequest();
        // Black records "sub101" once red agrees, and red's tree is back to one ply.
        assertTrue(waitFor(() -> seen.contains("sub101")));
        assertEquals(1, plies());
        redMoves(0, 9, 0, 8); // black's rook: black is to move again
        assertEquals(1, plies());
        // red asks after black's answer, black agrees to two plies: red goes back two as well
        blackMoves("h7e7");
        view.findViewById(R.id.undo).performClick();
        assertTrue(waitFor(() -> seen.contains("sub100")));
        other.sendSubCommand(true, 2);
        // Waiting until the controller is no longer thinking ensures red's next taps are accepted.
        assertTrue(waitFor(() -> plies() == 0 && !controller().thinking));
        // red asks while black is to move, black agrees: red goes back one ply and moves again
        redMoves(7, 2, 4, 2);
        // Cleared so the next wait for "sub100" can't match the entry from red's earlier request.
        seen.clear();
        view.findViewById(R.id.undo).performClick();
        assertTrue(waitFor(() -> seen.contains("sub100")));
        other.sendSubCommand(true, 1);
        assertTrue(waitFor(() -> plies() == 0 && !controller().thinking));
        redMoves(7, 2, 4, 2);
        // Red's move after the undo is accepted, so the game goes on from the undone position.
        assertEquals(1, plies());
    }

    @Test
    public void aDrawRedAgreesToEndsRedsGameToo() throws Exception {
        open();
        other.sendGameData(7, 100, null);
        agreeToBlacksRequest();
        // After red agrees, black's client records "ready101" and red's board toasts "Draw".
        assertTrue(waitFor(() -> seen.contains("ready101")));
        assertEquals("Draw", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWithADeskOpenLeavesTheDeskAndClosesTheLobby() throws Exception {
        open();
        final int desk = other.myEntity.getDeskId();
        final NetworkPlayActivity activity = lobby.get();
        // Robolectric's TabHost shadow hangs each tab's indicator on the host, where the real
        // clearAllTabs leaves it; take them off so the lobby can add its tabs again.
        StackTabHost tabs = (StackTabHost) activity.findViewById(android.R.id.tabhost);
        while (tabs.getChildCount() > 1) tabs.removeViewAt(1);
        // The back key asks for confirmation; agreeing leaves the desk and finishes the lobby.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The desk's player1 slot, as black's client sees it, empties once red has left.
        assertTrue(waitFor(() -> activity.isFinishing() && other.desks.get(desk).player1 == null));
    }

    @Test
    public void resignEndsTheGameOnBothBoards() throws Exception {
        open();
        redMoves(7, 2, 4, 2);
        // red resigns while black is to move: black's client accepts; red's board shows black's win
        view.findViewById(R.id.resign).performClick();
        // Black's client records red's resignation as "action100", then answers with a message of
        // its own.
        assertTrue(waitFor(() -> seen.contains("action100")));
        other.sendGameData(6, 101, null);
        assertTrue(waitFor(() -> "Black wins".equals(ShadowToast.getTextOfLatestToast()) && seen.contains("end")));
        // Ends the first game's clients so open() can start a fresh desk with new names.
        close();
        // black resigns: red's board accepts at once and shows red's win
        seen.clear();
        open();
        other.sendGameData(6, 100, null);
        assertTrue(waitFor(() -> seen.contains("action101") && seen.contains("end")));
        assertEquals("Red wins", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheOtherPlayerItsChatAndItsLeaving() throws Exception {
        open();
        // Tapping black's player area opens a UserInfo dialog fragment showing black's user name
        // and nickname.
        view.findViewById(R.id.blackPlayer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment info = (DialogFragment) lobby.get().getSupportFragmentManager().findFragmentByTag("UserInfo");
        assertEquals(black, ((TextView) info.getDialog().findViewById(R.id.user_info_name)).getText().toString());
        assertEquals(black + "Nick", ((TextView) info.getDialog().findViewById(R.id.user_info_nick)).getText().toString());
        final TextView log = (TextView) view.findViewById(R.id.messageTextView);
        other.sendGameData(17, 100, "good luck");
        // Chat appears in red's message log prefixed with the sender's name.
        assertTrue(waitFor(() -> log.getText().toString().contains(black + "good luck")));
        other.sendLeaveDesk();
        // When black leaves the desk, red's log shows black's name followed by the escape string.
        assertTrue(waitFor(() -> log.getText().toString().contains(black + view.getResources().getString(R.string.escape))));
    }
}
