/*
 * Holds two values compared field by field, used by GameClock for its two player states.
 */
package com.valririo.chess.game;

import com.valririo.chess.util.NullSafeEquals;

public final class Pair<T> {
    T first;
    T second;

    public Pair() {
    }

    public Pair(T f, T s) {
        this.first = f;
        this.second = s;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        Pair rhs = (Pair)obj;
        return NullSafeEquals.equalsNullSafe(rhs.second, this.second)
               && NullSafeEquals.equalsNullSafe(rhs.first, this.first);
    }

    @Override
    public final int hashCode() {
        int result = 0;
        // Hashes are ORed with null counted as 0, so swapping first and second keeps the hash, and
        // equal pairs always hash alike.
        if (this.second != null) result |= this.second.hashCode();
        if (this.first != null) result |= this.first.hashCode();
        return result;
    }
}
