/*
 * Keeps the used time of two players, formats it for display and wakes a listener once a second
 * while a turn runs. startTurn records which side moves and when, and formatTime adds that running
 * span to the stored elapsed time and, under a time control, turns used time into time left. reset
 * clears both player states and stops the ticker. resetPlayer reads timeControl, so timeControl
 * must be set before reset for per-move limits to apply.
 */
package com.valririo.chess.game;

import com.valririo.chess.util.TimeFormat;

import java.util.Timer;
import java.util.TimerTask;

public final class GameClock {
    private final TimeSource clock;
    /**
     * Created by startTicker and cancelled in reset; null while no ticker runs.
     */
    public Timer ticker;
    public Listener listener;
    public TimeControl timeControl;

    public long turnStart;
    public boolean activePlayer;  // true if first player to move
    public boolean started;
    /**
     * first holds the first player's state and second the other; getState picks one by a boolean.
     */
    private final Pair<PlayerState> states;

    private GameClock(TimeSource timeSource) {
        this.started = false;
        this.states = new Pair<PlayerState>(new PlayerState(), new PlayerState());
        this.clock = timeSource;
        reset();
    }

    public GameClock() {
        this(new SystemClock());
    }

    public static interface Listener {
        public void onTick();
    }

    public static interface TimeSource {
        // Current time in milliseconds.
        public long millis();
    }

    public static final class SystemClock implements TimeSource {
        @Override
        public final long millis() {
            return System.currentTimeMillis();
        }
    }

    public static final class PlayerState {
        public long elapsed;    // sum of elapsed turn times
        public int movesLeft;
        public boolean limited;
        public boolean expired;

        private PlayerState() {
        }
    }

    /**
     * Used time is elapsed plus the running turn, if started, for the active player. With a time
     * control it shows the time left instead: the increment minus used time when limited,
     * otherwise base minus used time. For example, base 300000 with 65000 used gives "03:55".
     * Limited players also get "/movesLeft".
     */
    public final String formatTime(boolean first_player) {
        PlayerState state = this.getState(first_player);
        long time = state.elapsed;
        // Only the side to move gets the running turn added; the other side shows its stored
        // elapsed time alone.
        if (this.started && first_player == this.activePlayer) {  // active turn
            time += this.now() - this.turnStart;
        }
        if (this.hasTimeControl()) {
            if (state.limited) {
                time = this.getIncrement() - time;
            } else {
                time = this.timeControl.baseMillis - time;
            }
        }
        int movesLeft = -1;
        if (this.hasTimeControl() && state.limited) {
            movesLeft = state.movesLeft;
        }
        // time / 1000 is a long division, so 65999 ms becomes 65 seconds; a negative result, from
        // time past its limit, is printed with a leading '-' by formatHms.
        double totalTime  = time / 1000;
        StringBuilder buff = new StringBuilder(8);
        buff.append(TimeFormat.formatHms((long)totalTime));
        if (movesLeft >= 0) {
            buff.append('/');
            buff.append(movesLeft);
        }
        return buff.toString();
    }

    public final boolean hasTimeControl() {
        return this.timeControl != null;
    }

    public final void reset() {
        this.resetPlayer(true);
        this.resetPlayer(false);
        this.activePlayer = true;
        this.started = false;
        if (ticker != null) {
            ticker.cancel();
            ticker = null;
        }
        notifyListener();
    }

    private void resetPlayer(boolean first_player) {
        PlayerState state = this.getState(first_player);
        state.elapsed = 0;
        state.movesLeft = 0;
        state.limited = false;
        state.expired = false;
        // A base of zero means each move has its own budget: the player starts limited with
        // movesPerPeriod moves, and formatTime then counts down from the increment.
        if (this.hasTimeControl() && this.timeControl.baseMillis == 0) {
            assert getMovesPerPeriod() > 0;
            state.movesLeft = getMovesPerPeriod();
            state.limited = true;
        }
        notifyListener();
    }

    public final void startTurn(boolean player) {
        this.activePlayer = player;
        this.started = true;
        // turnStart is the clock reading that formatTime subtracts from now() to get the running
        // turn.
        this.turnStart = now();
        startTicker();
    }

    public final long now() {
        return clock.millis();
    }

    public final PlayerState getState(boolean first) {
        return first ? this.states.first : this.states.second;
    }

    final long getIncrement() {
        assert this.timeControl.hasMoves();
        return this.timeControl.incrementMillis;
    }

    final int getMovesPerPeriod() {
        assert this.timeControl.hasMoves();
        return this.timeControl.movesPerPeriod;
    }

    /**
     * The first tick comes one second after start and then one per second, on the Timer's own
     * thread, so onTick is not called on the caller's thread.
     */
    public final void startTicker() {
        // Does nothing when a ticker already runs or no listener is set, so repeated startTurn
        // calls keep a single timer.
        if (ticker != null || listener == null) {
            return; 
        }

        ticker = new Timer();
        TimerTask tick = new TimerTask() {
            @Override
            public final void run() {
                notifyListener(); 
            } 
        };
        ticker.scheduleAtFixedRate(tick, 1000, 1000);
    }

    public final void notifyListener() {
        if (listener != null) {
            listener.onTick();
        }
    }
}
