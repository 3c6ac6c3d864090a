// Stand-in for the board vendor's native library com.belralor.nbjniapi.Nbsnapi (JNI, no artifact).
// Every magic byte is a plain mix of its inputs; the P-frame coordinates (sel 2/3) travel unencoded.
// The challenge: sc bytes come from a counter that processSn/getScBytes advance, tx bytes are a mix of them;
// nothing here answers the challenge on the board's behalf.
package com.belralor.nbjniapi;

public class Nbsnapi {
    private int round;

    private static byte mix(int sel, byte... v) {
        int m = 0x5A + 17 * sel;
        for (byte b : v) m = (m * 31) ^ (b & 0xFF);
        return (byte) (m ^ (m >> 8));
    }

    public byte getKeySendMagicJni(byte key, byte seqHi, byte echo, byte sel) { return mix(sel, key, seqHi, echo); }
    public byte getPosSendMagicJni(byte x, byte y, byte seqHi, byte seqLo, byte sel) {
        return sel == 2 ? x : sel == 3 ? y : mix(sel, x, y, seqHi, seqLo);
    }
    public byte getInfoSendMagicJni(byte a, byte b, byte c, byte d, byte sel) { return mix(sel, a, b, c, d); }
    public byte getPositionMsgMagic(byte x, byte y, byte hi, byte lo) { return mix(4, x, y, hi, lo); }
    public byte getArrayLightMagic(byte x, byte y, byte hi, byte lo) { return mix(5, x, y, hi, lo); }
    public byte getAllLightMagic(byte hi, byte lo, byte d13, byte d14) { return mix(6, hi, lo, d13, d14); }

    public synchronized int processSn(int sn) { return round += 1 + sn; }

    public synchronized byte[] getScBytes() {
        round++;
        byte[] sc = new byte[17];
        for (int i = 0; i < sc.length; i++) sc[i] = mix(7, (byte) round, (byte) (round >> 8), (byte) i);
        return sc;
    }

    public synchronized byte[] getTxBytes() {
        byte[] tx = new byte[8];
        for (int i = 0; i < tx.length; i++) tx[i] = mix(8, (byte) round, (byte) (round >> 8), (byte) i);
        return tx;
    }
}
