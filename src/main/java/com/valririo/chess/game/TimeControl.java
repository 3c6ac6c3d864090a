/*
 * Describes a time control of a base time and a per-move increment, both in milliseconds, with
 * value equality and a readable form.
 */
package com.valririo.chess.game;

public final class TimeControl {
    final long baseMillis;
    final long incrementMillis;
    final int movesPerPeriod;

    public TimeControl(long baseMillis, long incrementMillis) {
        assert baseMillis >= 0;
        assert incrementMillis > 0;
        this.baseMillis = baseMillis;
        this.incrementMillis = incrementMillis;
        // The constructor always sets one move per period, so hasMoves is true for every instance
        // built here.
        this.movesPerPeriod = 1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        TimeControl rhs = (TimeControl)obj;
        return (rhs.baseMillis == this.baseMillis) && (rhs.incrementMillis == this.incrementMillis) && (rhs.movesPerPeriod == this.movesPerPeriod);
    }

    public final boolean hasMoves() {
        return this.movesPerPeriod > 0;
    }

    @Override
    public final int hashCode() {
        assert false : "hashCode not designed";
        return 0;
    }

    @Override
    public final String toString() {
        // For base 300000 and increment 5000 this gives '5 min + 5 sec / 1 moves'.
        StringBuilder b = new StringBuilder(64);
        b.append(formatDuration(baseMillis));
        if (this.hasMoves()) {
            b.append(" + ");
            b.append(formatDuration(incrementMillis));
            b.append(" / ");
            b.append(movesPerPeriod);
            b.append(" moves");
        }
        return b.toString();
    }

    private static String formatDuration(long duration) {
        StringBuilder buff = new StringBuilder(64);
        // Whole minutes print as minutes and anything else prints truncated seconds, so 90000
        // gives '90 sec' and 1500 gives '1 sec'.
        if (duration % 60000 == 0) {
            buff.append(duration / 60000);
            buff.append(" min");
        } else {
            buff.append(duration / 1000);
            buff.append(" sec");
        }
        return buff.toString();
    }
}
