/*
 * Builds fixed-layout command frames for a board reached through UBLService and hands each to
 * sendPayload, which prefixes a length and splits the result into marked chunks for
 * service.writeChunk. Most frames start with '#', a type character, a length byte, the two address
 * bytes and a 16-bit sequence sent low byte first. Every frame ends in an XOR checksum of all
 * preceding bytes. Each send method that builds a frame calls nextSequence before filling it, and
 * the address and sequence bytes are static, so all instances share and advance one counter.
 */
package com.belralor.protocol;

import android.util.Log;

import com.belralor.board.IntTriple;
import com.belralor.ublservice.UBLService;

import java.util.ArrayList;

public final class UblProtocol {

    /**
     * When null, sendPayload still builds the length-prefixed packet but writes nothing and
     * reports success.
     */
    public UBLService service;
    final String tag = "UBLProtocol";

    ProtocolListener listener;

    String deviceAddress;

    /**
     * Address bytes copied into every addressed frame, high byte first; shared by all instances.
     */
    public static byte addressHigh = 0;
    public static byte addressLow = 0;

    /**
     * Sequence counter written into frames low byte first; nextSequence advances it before each
     * frame is built.
     */
    public static byte sequenceLow = 0;
    public static byte sequenceHigh = 0;

    /**
     * Copy of the address bytes taken by nextSequence each time the sequence advances.
     */
    public static byte lastAddressHigh = 0;
    public static byte lastAddressLow = 0;

    public static byte statusByte = 0;


    public UblProtocol(UBLService service, String address) {
        this.service = service;
        deviceAddress = address;
    }


    /**
     * Prefixes the payload with its length and writes the packet chunk by chunk; it returns false
     * as soon as one chunk still fails after five attempts, leaving the later chunks unsent. An
     * empty payload or a null service sends nothing and returns true.
     */
    private boolean sendPayload(byte[] payload) {
        if (payload.length == 0) {
            return true;
        }
        // each packet has 1 or 2(if greater than 255) bytes header describing the length of the packet
        int byteHeader;
        if (payload.length <= 255) {
            byteHeader = 1;
        } else {
            byteHeader = 2;
        }

        byte[] packet = new byte[payload.length + byteHeader];
        // The low byte of the length goes first: a 300-byte payload gets 0x2C then 0x01, while a
        // 105-byte payload gets the single byte 0x69.
        byte b = (byte) ((payload.length) & 0xFF);
        packet[0] = b;
        if (byteHeader == 2) {
            b = (byte) ((payload.length) >> 8 & 0xFF);
            packet[1] = b;
        }

        for (int j = 0; j < payload.length; j++) {
            byte d = payload[j];
            packet[j + byteHeader] = d;
        }

        if (this.service != null) {
            // send to UBLService in chunks of at most 19 bytes, each preceded by a header byte
            int lengthRemaining = packet.length;
            while (lengthRemaining > 0) {
                int chunkSize;
                if (lengthRemaining <= 19) {
                    chunkSize = lengthRemaining;
                } else {
                    chunkSize = 19;
                }

                // compute the chunk
                byte[] chunk = new byte[chunkSize + 1];
                // Only the first chunk starts with lengthRemaining equal to the full packet
                // length, so only it gets the 0xA5 or 0xA6 marker and every later chunk gets 0xA7.
                if (lengthRemaining == packet.length) // first chunk
                {
                    // the header byte tells whether the length takes one or two bytes
                    if (byteHeader == 2) {
                        chunk[0] = (byte) 0xA6;
                    } else {
                        chunk[0] = (byte) 0xA5;
                    }
                } else // continuation chunk
                {
                    chunk[0] = (byte) 0xA7;
                }
                for (int j = 0; j < chunkSize; j++) {
                    // packet.length - lengthRemaining is the number of packet bytes that earlier
                    // chunks already carried, so this copies the next unsent stretch.
                    chunk[j + 1] = packet[packet.length - lengthRemaining + j];
                }

                // send the chunk
                boolean wasSuccessful = false;
                // Up to five writeChunk attempts (retries 4 down to 0), with no pause between
                // them.
                for (int retries = 4; retries >= 0; retries--) {
                    wasSuccessful = this.service.writeChunk(chunk);
                    if (wasSuccessful) {
                        break;
                    }
                }

                // handle the case where we can't send this chunk, even after several retries
                if (!wasSuccessful) {
                    return false;
                }

                // move the remaining length
                lengthRemaining -= chunkSize;
            }
            return true;
        }

        return true;
    }

    // XOR of the first length bytes
    private static byte checksum(byte[] data, int length) {
        byte b = (byte) 0;
        for (int i = 0; i < length; i++) {
            b ^= data[i];
        }
        return (byte) (b & 0xFF);
    }


    /**
     * Common 12-byte frame for single-type commands: length 12 at index 2, address high then low,
     * sequence low then high, the type at index 7, three value bytes, and the checksum of bytes 0
     * to 10 at index 11. It reads the static sequence as it stands, so callers must call
     * nextSequence first.
     */
    private static byte[] buildCommand(byte type, byte value0, byte value1, byte value2) {
        byte[] packet = new byte[12];
        packet[0] = (byte) '#';
        packet[1] = (byte) 'I';
        packet[2] = (byte) 12;
        packet[3] = addressHigh;
        packet[4] = addressLow;
        packet[5] = sequenceLow;
        packet[6] = sequenceHigh;
        packet[7] = type;
        packet[8] = value0;
        packet[9] = value1;
        packet[10] = value2;
        packet[11] = checksum(packet, 11);
        return packet;
    }


    /**
     * Only logs; it writes no frame and leaves the sequence unchanged.
     */
    public static void sendAck() {
        Log.d("UBLProtocol", "RBLPRotocol: sendAck");
    }

    /**
     * Advances the 16-bit sequence with carry and wraparound: low 255 and high 3 become low 0 and
     * high 4, and 255, 255 becomes 0, 0. It also records the current address in lastAddressHigh
     * and lastAddressLow.
     */
    private static void nextSequence() {
        lastAddressHigh = (byte) addressHigh;
        lastAddressLow = (byte) addressLow;
        // Masking with 0xFF compares the unsigned value, because a byte above 127 is negative in
        // Java.
        if ((sequenceLow & 0xFF) < 255) {
            sequenceLow++;
        } else {
            sequenceLow = 0;
            if ((sequenceHigh & 0xFF) < 255) {
                sequenceHigh++;
            } else {
                sequenceHigh = 0;
            }
        }
    }

    /**
     * 11-byte 'C' frame: address, sequence, a derived byte, the low bytes of data1 and data2, and
     * then the checksum of bytes 0 to 9.
     */
    public final void sendAllLightOff(int data1, int data2) {
        Log.d("UBLProtocol", "RBLPRotocol: sendReqAllLightOff");
        nextSequence();

        // Despite their names, these locals hold the address bytes, not a previous sequence.
        byte lastSeqHigh = addressHigh;
        byte lastSeqLow = addressLow;
        // Byte 7 is addressHigh XOR 38; with addressHigh 0 it is 38.
        byte data_l = (byte) (lastSeqHigh ^ 38);
        byte sum1 = (byte) 0;
        byte[] buff = new byte[]{(byte) '#', (byte) 'C', (byte) 11, lastSeqHigh, lastSeqLow,
                (byte) sequenceLow, (byte) sequenceHigh, data_l, (byte) data1, (byte) data2, sum1};

        // sum1 is still 0 in the array, and the checksum covers only indices 0 to 9, so the
        // placeholder does not affect it.
        sum1 = checksum(buff, 10);
        buff[buff.length - 1] = sum1;

        sendPayload(buff);
    }

    /**
     * 14-byte frame whose type byte is the status character. Byte 7 is always 1 and byte 11 always
     * 0. x, y and value keep only their low byte.
     */
    public final void sendPosition(int x, int y, int value, char status) {
        nextSequence();

        byte data1 = (byte) x;
        byte data2 = (byte) y;
        byte sum = (byte) 0;
        // The magic depends on the truncated x and y and on the address, so it is computed after
        // those bytes are fixed and is then included in the checksum of bytes 0 to 12.
        byte magic = com.belralor.board.BtBoardController.snCodec.getPositionMsgMagic(data1, data2,
                addressHigh, addressLow);
        byte[] buff = new byte[]{(byte) '#', (byte) status, (byte) 14,
                addressHigh, addressLow, sequenceLow, sequenceHigh, (byte) 1,
                data1, data2, (byte) value, (byte) 0, magic, sum};

        sum = checksum(buff, 13);
        buff[buff.length - 1] = sum;

        sendPayload(buff);

    }

    /**
     * Sends n (x, y, value) triples in one frame of 3n + 11 bytes: an 8-byte header ending in the
     * count, the triples, then morse, magic and checksum. An empty list returns before
     * nextSequence, so it neither sends anything nor uses up a sequence number.
     */
    public final void sendLightArray(ArrayList<IntTriple> lights, char type, int morse) {


        int size_of_array = lights.size();
        if (size_of_array > 0) {
            nextSequence();
        } else {
            return;
        }

        byte[] _x = new byte[size_of_array];
        byte[] _y = new byte[size_of_array];
        byte[] _color = new byte[size_of_array];
        int index = 0;
        // Each field keeps only its low byte.
        for (IntTriple light : lights) {
            _x[index] = (byte) light.x;
            _y[index] = (byte) light.y;
            _color[index] = (byte) light.value;
            index++;
        }

        // E.g. two lights give 8 + 6 + 2 + 1 = 17 bytes: triples at indices 8 to 13, morse at 14,
        // magic at 15 and checksum at 16.
        int totalBytesWithCheckSum = 8 + size_of_array * 3 + 2 + 1;
        byte[] x_array_data = new byte[totalBytesWithCheckSum];

        x_array_data[0] = (byte) '#';
        // The type character selects the frame kind; UblTransport passes 'S', 'L', 'F', 'X', 'x'
        // or 'w' here.
        x_array_data[1] = (byte) type;
        x_array_data[2] = (byte) totalBytesWithCheckSum;
        x_array_data[3] = addressHigh;
        x_array_data[4] = addressLow;
        x_array_data[5] = sequenceLow;
        x_array_data[6] = sequenceHigh;
        x_array_data[7] = (byte) size_of_array;


        for (int i = 0; i < size_of_array; i++) {
            int dataIndex = 8 + i * 3;
            x_array_data[dataIndex] = _x[i];
            x_array_data[dataIndex + 1] = _y[i];
            x_array_data[dataIndex + 2] = _color[i];
        }

        byte sum = (byte) 0;
        // The magic comes from the first entry's x and y and the address bytes, so the
        // entries must be copied in first.
        byte magic = com.belralor.board.BtBoardController.snCodec.getArrayLightMagic(x_array_data[8], x_array_data[9],
                x_array_data[3], x_array_data[4]);
        x_array_data[x_array_data.length - 3] = (byte) morse;
        x_array_data[x_array_data.length - 2] = magic;
        sum = checksum(x_array_data, x_array_data.length - 1);
        x_array_data[x_array_data.length - 1] = sum;

        sendPayload(x_array_data);


    }

    /**
     * Fixed 105-byte 'B' frame: header at indices 0 to 6, the data bytes from index 7, a magic
     * byte right after them, and the checksum at 104. Exactly 96 data bytes put the magic at 103;
     * a shorter array leaves zero bytes before the checksum and only logs a size error.
     */
    public final void sendAllLight(byte[] data) {
        int i = 0;

        nextSequence();

        byte[] packet = new byte[105];

        packet[0] = (byte) '#';
        packet[1] = (byte) 'B';
        packet[2] = (byte) 105;
        packet[3] = addressHigh;
        packet[4] = addressLow;
        packet[5] = sequenceLow;
        packet[6] = sequenceHigh;
        i = 7;
        for (byte aData : data) {
            packet[i++] = aData;
        }

        // magic
        packet[i++] = com.belralor.board.BtBoardController.snCodec.getAllLightMagic(packet[3], packet[4],
                packet[20], packet[21]);

        if (i != 104) // size error
        {
            Log.e("UBLProtocol", "size error: i:" + i + " size:105");
        }

        packet[104] = checksum(packet, 104);

        sendPayload(packet);
    }

    /**
     * 20-byte 'M' frame with no length, address or sequence bytes. Up to 17 bytes of moveData fill
     * indices 2 to 18: longer input is cut there and shorter input leaves zeros. Index 19 holds
     * the checksum. nextSequence is still called, so the shared counter advances.
     */
    public final void sendMoveData(byte[] moveData) {
        nextSequence();

        byte[] packet = new byte[20];

        int i = 0;
        packet[0] = (byte) '#';
        packet[1] = (byte) 'M';
        i = 2;
        for (byte aMoveData : moveData) {
            packet[i++] = (byte) aMoveData;
            // Stopping when i reaches 19 keeps the data out of the checksum slot.
            if (i == 19) {
                break;
            }
        }
        packet[19] = checksum(packet, 19);

        sendPayload(packet);

    }

    /**
     * Command frame with type 0 and all three values 0.
     */
    public final void sendHandshake() {
        nextSequence();
        byte[] packet = buildCommand((byte) 0, (byte) 0, (byte) 0, (byte) 0);
        sendPayload(packet);
    }

    public final void sendSetting(byte setType) {
        nextSequence();
        byte[] packet = buildCommand((byte) 't', setType, (byte) 0, (byte) 0);
        sendPayload(packet);
    }

    /**
     * setType 0 selects type 'r' and any other value selects 'g'; clockMode becomes the first
     * value, capped at 7.
     */
    public final void sendMode(byte setType, byte clockMode) {

        nextSequence();

        if (clockMode > 7) {
            clockMode = 7;
        }


        byte[] packet;
        if (setType == 0) {
            packet = buildCommand((byte) 'r', clockMode, (byte) 0, (byte) 0);
        } else {
            packet = buildCommand((byte) 'g', clockMode, (byte) 0, (byte) 0);
        }

        sendPayload(packet);

    }

    public final void sendTwoByte(byte data1, byte data2) {
        nextSequence();
        byte[] packet = buildCommand((byte) 'T', data1, data2, (byte) 0);
        sendPayload(packet);
    }

    public final void sendChannel(byte channel, byte read_or_write) {
        nextSequence();
        // The channel goes last: the value bytes are 't', then read_or_write, then channel.
        byte[] packet = buildCommand((byte) 'c', (byte) 't', read_or_write, channel);
        sendPayload(packet);
    }

    public final void sendPlayMode(byte type, byte param) {
        nextSequence();
        // The type byte is 'c' in both cases; the first value is 'c' when type is 0 and 's'
        // otherwise, followed by param.
        byte header = (byte) ((type == 0) ? 'c' : 's');
        byte[] packet = buildCommand((byte) 'c', header, param, (byte) 0);
        sendPayload(packet);
    }

    /**
     * Has no fixed type byte: the low byte of dataH fills the type slot, followed by dataH's high
     * byte and then dataL's low and high bytes. Bits above 16 are dropped; e.g. dataH 0x1234 gives
     * type 0x34 and value0 0x12.
     */
    public final void sendPair16(int dataH, int dataL) {
        nextSequence();
        byte dataHLow = (byte) (dataH & 0xFF);
        byte dataHHigh = (byte) ((dataH >> 8) & 0xFF);
        byte dataLLow = (byte) (dataL & 0xFF);
        byte dataLHigh = (byte) ((dataL >> 8) & 0xFF);
        byte[] packet = buildCommand(dataHLow, dataHHigh, dataLLow, dataLHigh);
        sendPayload(packet);
    }

    public final void sendBrightness(byte data) {
        nextSequence();
        byte[] packet = buildCommand((byte) 's', data, (byte) 0, (byte) 0);
        sendPayload(packet);
    }

    /**
     * 10-byte 'E' frame: header, the low bytes of data1 and data2, and the checksum of bytes 0 to
     * 8 at index 9.
     */
    public final void sendEffect(int data1, int data2) {
        nextSequence();
        byte[] buff = new byte[]{(byte) '#', (byte) 'E', (byte) 10,
                addressHigh, addressLow, sequenceLow, sequenceHigh, (byte) data1, (byte) data2, (byte) 0};
        buff[9] = checksum(buff, 9);
        sendPayload(buff);
    }

}
