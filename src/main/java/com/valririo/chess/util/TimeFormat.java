/*
 * Formats a count of seconds as a clock string.
 */
package com.valririo.chess.util;

public final class TimeFormat {
    private TimeFormat() {
    }

    /**
     * Gives mm:ss, with h: in front from one hour up: 3725 gives '1:02:05' and -65 gives '-01:05'.
     * More than 9999 hours gives '--:--'.
     */
    public static String formatHms(long sec) {
        StringBuilder buff = new StringBuilder(8);
        if (sec < 0) {
            buff.append('-');
            sec *= -1;
        }

        long hh = sec / 3600;
        if (hh > 0) {
            if (hh <= 9999) {
                buff.append(hh);
                buff.append(':');
            } else {
                return "--:--";
            }
        }
        long mm = (sec % 3600) / 60;
        long ss = (sec % 60);
        if (mm >= 10) {
            buff.append(mm);
        } else {
            buff.append('0');
            buff.append(mm);
        }
        buff.append(':');

        if (ss >= 10) {
            buff.append(ss);
        } else {
            buff.append('0');
            buff.append(ss);
        }
        return buff.toString();
    }
}
