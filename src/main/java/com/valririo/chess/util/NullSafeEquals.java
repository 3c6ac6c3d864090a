/*
 * Null-aware equality check shared by equals methods such as Pair's.
 */
package com.valririo.chess.util;

/**
 * Utility for {@link java.lang.Object#equals} of nullable fields.
 */
public final class NullSafeEquals {
    private NullSafeEquals() {
    }

    /**
     * Two nulls are equal and a null never equals a non-null; otherwise obj1.equals(obj2) decides,
     * so obj1's equals is the one run.
     */
    public static boolean equalsNullSafe(Object obj1, Object obj2) {
        boolean equal;
        if (obj1 == null && obj2 == null) {
            equal = true;
        } else if (obj1 == null && obj2 != null) {
            equal = false;
        } else if (obj1 != null && obj2 == null) {
            equal = false;
        } else {
            assert obj1 != null && obj2 != null;
            equal = obj1.equals(obj2);
        }
        return equal;
    }
}
