/*
 * Drives one board device through a UBLService. Outgoing commands become Messages on the
 * UblTransport handler, each delayed 120 ms, and incoming device messages reach the static
 * deviceListener, which checks frames against Nbsnapi magic bytes, drops repeats and forwards them
 * to the static BoardListener. Most state is static, so each new instance replaces the previous
 * one. A check loop links both paths: sendScBytes raises checkCount, a matching M frame zeroes it,
 * and reaching 11 clears connected. That halts the 500 ms poll and makes the send methods other
 * than resetLights return false.
 */
package com.belralor.board;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.belralor.nbjniapi.Nbsnapi;
import com.belralor.protocol.TransportCallback;
import com.belralor.protocol.UblProtocol;
import com.belralor.protocol.UblTransport;
import com.belralor.ublservice.DeviceMessageListener;
import com.belralor.ublservice.UBLService;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public final class BtBoardController {
    /**
     * Shared by every instance and set through BoardController.setListener. While it is null,
     * deviceListener logs and drops each device message.
     */
    static BoardListener listener;
    private static int connState = 0;
    public static int lightIndex = 19;
    public static int lightValue = 0;
    public static int lightMode = 2;
    public static int altMode = 3;
    private static int lastCommand = 0;
    public static Nbsnapi snCodec = null;
    public static BtBoardController instance = null;
    public static int btVersion = 0;
    public static int posCounter = 0;
    /**
     * Raised by each sendScBytes call, zeroed by a matching M frame and raised by 5 on a mismatch;
     * at 11 or more the link is treated as lost.
     */
    public static int checkCount = 0;
    public static int snPending = 0;
    /**
     * Gates the poll and the send methods; it turns false when checkCount reaches 11 and becomes
     * true again only in the constructor.
     */
    private static boolean connected = false;
    UblProtocol connection;
    private String deviceAddress;
    UBLService service;
    private UblTransport sender;
    /**
     * Dispatches on the service's message code: 1, 2 and 6 go straight to the listener, 3 is
     * stored, 5 is ignored and 4 carries a frame as an int array.
     */
    static final DeviceMessageListener deviceListener = new DeviceMessageListener() {
        public final void onConnectionChanged(boolean connected) {}
        public final void onDeviceMessageSend(int code, String message, int value, int[] values) {
	    if (listener == null) {
		Log.e("BtBoardController", "onDeviceMessageSend mListener is null.");
		return;
	    }
	    switch (code) {
	        case 1:
		    listener.onTextReceived(message, value);
		    break;
		case 2:
		    listener.onValueReceived(value);
		    break;
		case 3:
		    lastCommand = value;
		    break;
		case 4:
		{
		    // Each int keeps only its low 8 bits as a signed byte, so 200 becomes -56, and the
		    // later tests compare these signed values.
		    int length = values.length;
		    byte[] array = new byte[length];
		    for (int index = 0; index < length; index++) {
		        array[index] = (byte)values[index];
		    }
		    // frames repeating the last received sequence bytes are dropped
		    if (length > 0 && array[0] == 35) {
		        // Length above 9 is needed because byte 9 is read. Bytes 7 and 8 must equal key
		        // magic results 0 and 1 computed from bytes 9, 3 and 5, and then only byte 9 goes
		        // to onValueReceived.
		        if (length > 9 && array[1] == 75 && array[2] == 10) {/* check K */
			    if (array[7] == snCodec.getKeySendMagicJni(array[9], array[3], array[5], (byte)0) && array[8] == snCodec.getKeySendMagicJni(array[9], array[3], array[5], (byte)1)) {
			        if (UblProtocol.addressHigh != array[3] || UblProtocol.addressLow != array[4]) {
				    UblProtocol.addressHigh = array[3];
				    UblProtocol.addressLow = array[4];
				    listener.onValueReceived(array[9]);
				}
				else {
				    Log.e("BtBoardController", new StringBuilder("allready received:")
					       .append(array[3]).append("high seq")
					       .append(array[4]).toString());
				}
			    }
			    else {
			        Log.e("BtBoardController", "check K err!");
			    }
			}
			// Length above 11 covers the read of byte 11, which chooses between two forms.
			if (length > 11 && array[1] == 80 && array[2] == 12) {/* check P */
			    if (array[11] == 65) {
			      // Byte 2 holds magic result 2 while result 3 is computed, so both calls see the
			      // received bytes 3 and 4. Byte 3 then takes result 2 and byte 2 becomes the
			      // marker 65.
			      array[2] = snCodec.getPosSendMagicJni(array[7], array[8], array[3], array[4], (byte) 2);
               array[4] = snCodec.getPosSendMagicJni(array[7], array[8], array[3], array[4], (byte) 3);
               array[3] = array[2];
               array[2] = 65;
               // In this form bytes 9 and 10 are copied into 5 and 6 rather than compared with
               // magic results 0 and 1.
               array[5] = array[9];
               array[6] = array[10];
               if (UblProtocol.addressHigh != array[3] || UblProtocol.addressLow != array[4]) {
                   UblProtocol.addressHigh = array[3];
                   UblProtocol.addressLow = array[4];
                   listener.onFrameReceived(array);
               } else {
                   Log.e("BtBoardController",
                           new StringBuilder("allready 2 received P:" + array[3]).append(
                                           "high seq").append(array[4])
                                   .toString());
               }
              }
			    else if (array[9] == snCodec.getPosSendMagicJni(array[7], array[8], array[3], array[4], (byte)0) && array[10] == snCodec.getPosSendMagicJni(array[7], array[8], array[3], array[4], (byte)1)) {
				// Once bytes 9 and 10 match results 0 and 1, bytes 2 to 4 are rewritten in the
				// same order, with marker 5 and bytes 5 and 6 left as received.
				array[2] = snCodec.getPosSendMagicJni(array[7], array[8], array[3], array[4], (byte)2);
				array[4] = snCodec.getPosSendMagicJni(array[7], array[8], array[3], array[4], (byte)3);
				array[3] = array[2];
				array[2] = 5;
				if (UblProtocol.addressHigh != array[3] || UblProtocol.addressLow != array[4]) {
				    UblProtocol.addressHigh = array[3];
				    UblProtocol.addressLow = array[4];
				    listener.onFrameReceived(array);
				}
				else {
				    Log.e("BtBoardController",
					    new StringBuilder("allready received P:" + array[3]).append(
						    "high seq").append(array[4]).toString());
				}
			    }
			    else {
				Log.e("BtBoardController", "check P err!");
				Log.e("BtBoardController", "data[9]" + array[9]);
				Log.e("BtBoardController", "getPosSendMagicJni" + snCodec.getPosSendMagicJni(array[7], array[8], array[3], array[4], (byte)0));
				Log.e("BtBoardController", "data[10]" + array[10]);
				Log.e("BtBoardController", "getPosSendMagicJni" + snCodec.getPosSendMagicJni(array[7], array[8], array[3], array[4], (byte)1));
			    }
			    // Counts every P frame, valid or not. On the 3rd, 6th, 9th and so on, a nonzero
			    // checkCount, meaning sendScBytes ran since the last matching M frame, sends check
			    // bytes again. A count of 11 or more marks the link lost and passes this call's
			    // text to onTextReceived with 0.
			    posCounter++;
			    if (posCounter % 3 == 0) {
			        if (checkCount != 0) {
				    Log.e("BtBoardController", "test send sc bytes in pos:" + checkCount);
				    instance.sendScBytes();
				}
				if (checkCount >= 11) {
				    Log.e("BtBoardController", "Pos mCheckCnt err!" + checkCount);
				    connected = false;
				    listener.onTextReceived(message, 0);
				}
			    }
			}
			// Only byte 7 is checked, against key magic result 0 from bytes 9, 3 and 5; a passing
			// frame goes whole to onFrameReceived.
			if (length > 9 && array[1] == 67 && array[2] == 16) {/* check C */
			    if (array[7] == snCodec.getKeySendMagicJni(array[9], array[3], array[5], (byte)0)) {
				if (UblProtocol.addressHigh != array[3] || UblProtocol.addressLow != array[4]) {
				    UblProtocol.addressHigh = array[3];
				    UblProtocol.addressLow = array[4];
				    listener.onFrameReceived(array);
				}
				else {
				    Log.e("BtBoardController", new StringBuilder("allready received C:").append(array[3]).append("high seq").append(array[4]).toString());
				}
			    }
			    else {
			        Log.e("BtBoardController", "check I err!");
			    }
			}
			if (length > 9 && array[1] == 73 && array[2] == 10) {/* check I */
			    // Byte 9 must equal info magic result 0 and byte 8 result 1, both computed from
			    // bytes 3, 5, 6 and 4 in that order.
			    if (array[9] == snCodec.getInfoSendMagicJni(array[3], array[5], array[6], array[4], (byte)0) && array[8] == snCodec.getInfoSendMagicJni(array[3], array[5], array[6], array[4], (byte)1)) {
				if (UblProtocol.addressHigh != array[3] || UblProtocol.addressLow != array[4]) {
				    UblProtocol.addressHigh = array[3];
				    UblProtocol.addressLow = array[4];
				    listener.onFrameReceived(array);
				}
				else {
				    Log.e("BtBoardController", new StringBuilder("allready received I:").append(array[3]).append("high seq").append(array[4]).toString());
				}
			    }
			    else {
			        Log.e("BtBoardController", "check I err!");
			    }
			    if (checkCount >= 11) {
				Log.e("BtBoardController", "mCheckCnt err!" + checkCount);
				connected = false;
				listener.onTextReceived(message, 0);
			    }
			}
			if (length > 9 && array[1] == 86 && array[7] == 118) {
			    // Example: byte 9 = 1 and byte 8 = 2 give 1 * 256 + 2 = 258. The & 127 drops the
			    // sign bit, so a byte of -126 contributes 2. Any value above 0 enables sendStatus,
			    // sendAck and sendMode.
			    btVersion = (array[9]&127) * 256;
			    btVersion += array[8]&127;
			    Log.e("BtBoardController", new StringBuilder("BtVersion:").append(btVersion).toString());
			}
			// Length above 14 is needed since bytes 7 to 14 are compared with the first 8 bytes of
			// getTxBytes, which must hold at least 8.
			if (length > 14 && array[1] == 77) {
			    if (UblProtocol.addressHigh != array[3] || UblProtocol.addressLow != array[4]) {
			    UblProtocol.addressHigh = array[3];
			    UblProtocol.addressLow = array[4];
			    int err = 0;
			    byte[] plBytes = getTxBytes();
			    for (int j = 0; j < 8; j++) {
				if (array[j + 7] != plBytes[j]) {
				    Log.e("BtBoardController", "recieve plBytes[" + j + "]:" + array[j + 7] + " origin:" + plBytes[j]);
				    err = 1;
				}
			    }
			    // Example: with checkCount 2 and no pending request, a mismatch makes it 7 and a
			    // second one 12, which clears connected; a match returns it to 0.
			    if (err == 0) {
			        checkCount = 0;
			    } 
			    else {
				if (snPending == 0) {
				    checkCount += 5;
				}
				snPending = 0;
				if (checkCount >= 11) {
				    Log.e("BtBoardController", "mCheckCnt cnt:" + checkCount);
				    connected = false;
				}
			    }
			    }
			    else {
				Log.e("BtBoardController", new StringBuilder("allready received I:").append(array[3]).append("high seq").append(array[4]).toString());
			    }
			}
			// Needs only 2 bytes and is forwarded with no check bytes and no repeat test.
			if (length > 1 && array[1] == 66) {/* check B */
			    listener.onFrameReceived(array);
			}
		    }
		}
		break;
		case 5:
		    break;
		case 6:
		    listener.onCodeReceived(value);
		    break;
	    }
	}
    };
    private Object lock = new Object();
    /**
     * connState is 0 after a transport error and 2 after a reply or result.
     */
    static final TransportCallback connectionListener = new TransportCallback() {
	 public final void onError(int errorCode){     
          connState = 0;
        }

         public final void onResult() { 
          connState = 2;
         }

         public final void onComplete() { 
          connState = 2;
        }

    };

    private Timer pollTimer;

    /**
     * Registers as the static instance and as the service's message hook, stopping the poll and
     * the transport thread of the instance it replaces. It drops any pending message 31 and polls
     * every 500 ms after a 1 s delay.
     */
    public BtBoardController(UBLService service, String deviceAddr) {
        if (instance != null) {
            instance.pollTimer.cancel();
            instance.sender.handler.getLooper().quitSafely();
        }
        this.instance = this;
        this.service = service;
        this.deviceAddress = deviceAddr;
        this.service.deviceMessageListener = deviceListener;
        this.connection = new UblProtocol(service, deviceAddr);
        this.sender = new UblTransport(this.connection);
        this.snCodec = new Nbsnapi();
        this.sender.callback = connectionListener;
        this.sender.handler.removeMessages(31);
        this.connected = true;
        this.checkCount = 0;
        (pollTimer = new Timer()).schedule(new TimerTask() {
            public final void run() {
                // Polling stops calling the service once connected turns false, though the timer
                // keeps firing.
                if (BtBoardController.this.service != null && connected == true) {
                    synchronized (this) {
                        BtBoardController.this.service.pollDevice(BtBoardController.this.deviceAddress);
                    }
                }
            }
        }, 1000L, 500L);
    }

    public static void clearListener() {
        Log.e("BtBoardController", "set mListener null .");
    }

    /**
     * Stores the mode in a static field read by getLightMode; nothing is sent to the board.
     */
    public final synchronized boolean setLightMode(int mode) {
        lightMode = mode;
        return true;
    }

    public final synchronized int getLightMode() {
        return this.lightMode;
    }

    /**
     * Removes any queued message 23 first, so a second call within the 120 ms delay replaces the
     * first and only the newest piece state is sent.
     */
    public final synchronized boolean sendPieceState(int x, int y, int state) {
	if (!connected) {
	    return false;
	}
	UblTransport transport = this.sender;
	transport.handler.removeMessages(23);
	Message message = transport.handler.obtainMessage(23);
	Bundle bundle = new Bundle();
	ArrayList<IntTriple> list = new ArrayList<IntTriple>();
	list.add(new IntTriple(x, y, state));
	bundle.putParcelableArrayList("list", list);
	message.setData(bundle);
        transport.handler.sendMessageDelayed(message, 120L);
	return true;
    }

    /**
     * As with sendPieceState, a newer call replaces a queued message 24. Empty arrays or unequal
     * lengths queue nothing but still return true while connected.
     */
    public final synchronized boolean sendPieceStates(int[] xs, int[] ys, int[] states) {
        boolean result = false;
	if (connected) {
	    UblTransport transport = this.sender;
	    if (xs.length > 0 && xs.length == ys.length && xs.length == states.length) {
	    	transport.handler.removeMessages(24);
	        Message message = transport.handler.obtainMessage(24);
	        Bundle bundle = new Bundle();
	        ArrayList<IntTriple> list = new ArrayList<IntTriple>();
	        int index = 0;
	        while (index < xs.length) {
	            list.add(new IntTriple(xs[index], ys[index], states[index]));
                    index++;
                }
                bundle.putParcelableArrayList("list", list);
                message.setData(bundle);
                message.arg1 = 0;
                transport.handler.sendMessageDelayed(message, 120L);
            }
            result = true;
        }
        return result;
    }

    /**
     * Unlike the piece methods, this does not remove a queued message 15, so each call within 120
     * ms is queued.
     */
    public final synchronized boolean sendBoardStates(int[] xs, int[] ys, int[] values) {
        boolean result = false;
	if (connected) {
	    UblTransport transport = this.sender;
	    if (xs.length > 0 && xs.length == ys.length && xs.length == values.length) {
	        Message message = transport.handler.obtainMessage(15);
		Bundle bundle = new Bundle();
		ArrayList<IntTriple> list = new ArrayList<IntTriple>();
		int index = 0;
	    	while (index < xs.length) {
		    list.add(new IntTriple(xs[index], ys[index], values[index]));
		    index++;
		}
		bundle.putParcelableArrayList("list", list);
		message.setData(bundle);
		message.arg1 = 0;
		transport.handler.sendMessageDelayed(message, 120L);
	    }
	    result = true;
	}
	return result;
    }

    /**
     * Sends the current lightIndex and lightValue (19 and 0 by default, 19 and 2 after
     * resetLights) and leaves any earlier message 14 queued.
     */
    public final synchronized boolean clearAllLight() {
        if (connected == false) {
            return false;
        }
        Log.e("BtBoardController", "to clearAllLight");
        UblTransport transport = this.sender;
        int index = this.lightIndex;
        int value = this.lightValue;
        Message message = transport.handler.obtainMessage(14);
        message.arg1 = index;
        message.arg2 = value;
        transport.handler.sendMessageDelayed(message, 120L);
        return true;
    }

    /**
     * Sets snPending before asking the codec, so the next mismatching M frame does not add 5 to
     * checkCount. Returns processSn(0) as is.
     */
    public final static int requestSn() {
        snPending = 1;
        return BtBoardController.snCodec.processSn(0);
    }

    public static byte[] getTxBytes() {
        return snCodec.getTxBytes();
    }

    public final synchronized boolean sendScBytes() {
        if (connected == false) {
            return false;
        }
        // after the third attempt only every other call sends
        if ((checkCount >= 3) && checkCount % 2 == 0) {
            checkCount++;
            return true;
        }
        byte[] plBytes = this.snCodec.getScBytes();
        UblTransport transport = this.sender;
        if (plBytes.length <= 20) {
            transport.handler.removeMessages(19);
            Message message = transport.handler.obtainMessage(19);
            Bundle bundle = new Bundle();
            bundle.putByteArray("list", plBytes);
            message.setData(bundle);
            transport.handler.sendMessageDelayed(message, 120L);
        }
        checkCount++;
        return true;
    }

    /**
     * Resets checkCount and the light values even when disconnected, without setting connected
     * again. When connected it queues message 22, calls requestSn so a mismatch after this check
     * is not penalised, and sends check bytes, which checkCount 0 never skips.
     */
    public final synchronized boolean resetLights() {
        UblTransport transport;
        this.checkCount = 0;
        this.lightIndex = 19;
        this.lightValue = 2;
	if (connected) {
            transport = this.sender;
            transport.handler.removeMessages(22);
            Message message = transport.handler.obtainMessage(22);
            message.arg1 = lightIndex;
            message.arg2 = lightValue;
            transport.handler.sendMessageDelayed(message, 120L);
	    BtBoardController.requestSn();
	    sendScBytes();
        }
        return true;
    }

    public final synchronized boolean sendStatus(int index, int value) {
        if (connected == false) {
            return false;
        }
        // btVersion stays 0 until a version frame arrives, so until then this returns true without
        // sending.
        if (btVersion > 0) {
            UblTransport transport = this.sender;
            Message message = transport.handler.obtainMessage(27);
            message.arg1 = index;
            message.arg2 = value;
            transport.handler.sendMessageDelayed(message, 120L);
        }
	return true;
    }

    public final synchronized boolean sendAck(int value) {
        if (connected == false) {
            return false;
        }
	// Uses the same version gate as sendStatus; arg1 is fixed at 0 and a queued message 28 is not
	// removed.
	if (btVersion > 0) {
	    UblTransport transport = this.sender;
	    Message message = transport.handler.obtainMessage(28);
	    message.arg1 = 0;
	    message.arg2 = value;
	    transport.handler.sendMessageDelayed(message, 120L);
	}
	return true;
    }

    public final synchronized boolean sendMode(int value) {
        if (connected == false) {
            return false;
        }
        if (btVersion > 0) {
            UblTransport transport = this.sender;
            // Unlike sendStatus and sendAck, a newer mode replaces a queued message 26.
            transport.handler.removeMessages(26);
            Message message = transport.handler.obtainMessage(26);
            message.arg1 = value;
            transport.handler.sendMessageDelayed(message, 120L);
        }
	return true;
    }
}
