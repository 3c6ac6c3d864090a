// Stand-in for the board vendor's com.belralor.ublservice.UBLService and the electronic board behind it.
// writeChunk rebuilds the app's frames from UblProtocol's chunks (0xA5/0xA6 first chunk with a 1/2-byte length,
// 0xA7 continuation) into FRAMES. pressKey/pressSquare (or send) queue board frames that pollDevice delivers as
// code 4. The board never answers the sc challenge.
package com.belralor.ublservice;

import com.belralor.nbjniapi.Nbsnapi;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class UBLService {
    public DeviceMessageListener deviceMessageListener;
    /** Frames the app sent to the board, whole, in order. */
    public final List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());
    private final LinkedList<byte[]> outbox = new LinkedList<>();
    private final Nbsnapi codec = new Nbsnapi();
    private final ByteArrayOutputStream partial = new ByteArrayOutputStream();
    private int expected;
    private static int seq; // the one board's frame counter, kept across connections
    private byte echoLo, echoHi;

    public synchronized boolean writeChunk(byte[] chunk) {
        int head = chunk[0] & 0xFF, from = 1;
        if (head != 0xA7) {
            partial.reset();
            expected = head == 0xA6 ? (chunk[1] & 0xFF) | (chunk[2] & 0xFF) << 8 : chunk[1] & 0xFF;
            from = head == 0xA6 ? 3 : 2;
        }
        partial.write(chunk, from, chunk.length - from);
        if (partial.size() >= expected) {
            byte[] frame = partial.toByteArray();
            if (frame.length > 6 && frame[1] != 'M') { echoLo = frame[5]; echoHi = frame[6]; }
            frames.add(frame);
            partial.reset();
        }
        return true;
    }

    public void pollDevice(String address) {
        byte[] frame;
        while ((frame = next()) != null) {
            int[] values = new int[frame.length];
            for (int i = 0; i < frame.length; i++) values[i] = frame[i];
            if (deviceMessageListener != null) deviceMessageListener.onDeviceMessageSend(4, "", 0, values);
        }
    }

    private synchronized byte[] next() { return outbox.poll(); }

    /** Queues a raw board frame for the next poll. */
    public synchronized void send(byte[] frame) { outbox.add(frame); }

    /** A key press: 'K' frame, magic at 7/8, key at 9. */
    public synchronized void pressKey(int key) {
        seq++;
        byte[] f = {'#', 'K', 10, (byte) (seq >> 8), (byte) seq, echoLo, echoHi, 0, 0, (byte) key};
        f[7] = codec.getKeySendMagicJni(f[9], f[3], f[5], (byte) 0);
        f[8] = codec.getKeySendMagicJni(f[9], f[3], f[5], (byte) 1);
        send(f);
    }

    /** A square press: 'P' frame, x/y at 7/8, magic at 9/10, XOR checksum at 11 (never 'A', the unchecked form). */
    public synchronized void pressSquare(int x, int y) {
        byte[] f;
        do {
            seq++;
            f = new byte[]{'#', 'P', 12, (byte) (seq >> 8), (byte) seq, echoLo, echoHi, (byte) x, (byte) y, 0, 0, 0};
            f[9] = codec.getPosSendMagicJni(f[7], f[8], f[3], f[4], (byte) 0);
            f[10] = codec.getPosSendMagicJni(f[7], f[8], f[3], f[4], (byte) 1);
            for (int i = 0; i < 11; i++) f[11] ^= f[i];
        } while (f[11] == 'A');
        send(f);
    }
}
