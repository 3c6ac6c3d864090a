/*
 * Serialises protocol sends and reply tracking on a dedicated HandlerThread. Callers post a
 * Message whose what selects a UblProtocol send; the handler sends the frame, enters state 1 with
 * step 6 and starts a 3-second timeout. Later messages (44, 45, 46, 32, 33 and the timeout 31)
 * move this state machine, cancel the timeout, and report onComplete, onResult or onError through
 * callback. state and step are read and written only inside handleMessage, so every transition
 * runs on the one handler thread in posting order.
 */
package com.belralor.protocol;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belralor.board.IntTriple;

import java.util.ArrayList;
import java.util.Iterator;

public final class UblTransport {

    /**
     * Optional; every call site checks it for null, and it is always invoked on the handler
     * thread.
     */
    public TransportCallback callback;
    HandlerThread handlerThread = null;
    public Handler handler;

    UblProtocol protocol;

    /**
     * state is 0 after any completion, error or reset and 1 after a send; 2 and 3 are set only by
     * message 44. step is 6 after every send case here and 0 after message 33.
     */
    int state = 0;
    int step = 0;

    final ProtocolListener listener = new ProtocolListener() {
    };


    public UblTransport(UblProtocol ublProtocol) {
        // getLooper blocks until the new thread has prepared its looper, so the handler can be
        // built right after start.
        handlerThread = new HandlerThread("transportthread");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {

                Log.e("UBLTransport", "transport msg:" + msg.what);
                switch (msg.what) {
                    // Every sending case follows the same pattern: call the protocol, set state 1
                    // and step 6, and restart the timeout, so a missing reply within 3 s arrives
                    // as message 31.
                    case 20: {
                        protocol.sendHandshake();
                        state = 1;
                        step = 6;
                        startTimeout();
                        break;
                    }

                    // Sends nothing but waits for a reply exactly as it would after a send.
                    case 16: {
                        state = 1;
                        step = 6;
                        startTimeout();
                        break;
                    }

                    case 22: {
                        protocol.sendEffect(msg.arg1, msg.arg2);
                        state = 1;
                        step = 6;
                        startTimeout();
                        break;
                    }

                    // All Light Off
                    case 14: {
                        protocol.sendAllLightOff(msg.arg1, msg.arg2);
                        state = 1;
                        step = 6;
                        startTimeout();
                        break;
                    }
                    case 25: {
                        protocol.sendSetting((byte) msg.arg1);
                        state = 1;
                        step = 6;
                        startTimeout();
                        break;
                    }
                    case 26: {
                        protocol.sendBrightness((byte) msg.arg1);
                        state = 1;
                        step = 6;
                        startTimeout();
                        break;
                    }
                    case 27: {
                        protocol.sendMode((byte) msg.arg1, (byte) msg.arg2);
                        state = 1;
                        step = 6;
                        startTimeout();
                        break;
                    }
                    case 28: {
                        protocol.sendTwoByte((byte) msg.arg1, (byte) msg.arg2);
                        state = 1;
                        step = 6;
                        startTimeout();
                        break;
                    }

                    case 29:
                        protocol.sendPair16(msg.arg1, msg.arg2);
                        state = 1;
                        step = 6;
                        startTimeout();
                        break;

                    case 30:
                        protocol.sendChannel((byte) msg.arg1, (byte) msg.arg2);
                        state = 1;
                        step = 6;
                        startTimeout();
                        break;
                    case 52:
                        protocol.sendPlayMode((byte) msg.arg1, (byte) msg.arg2);
                        state = 1;
                        step = 6;
                        startTimeout();
                        break;

                    case 18:
                        // The byte array comes from the message Bundle under key "list" and is
                        // passed whole to sendAllLight.
                        byte[] all_light = msg.getData().getByteArray("list");
                        protocol.sendAllLight(all_light);
                        state = 1;
                        step = 6;
                        startTimeout();
                        break;
                    case 19:
                        byte[] list = msg.getData().getByteArray("list");
                        protocol.sendMoveData(list);
                        state = 1;
                        step = 6;
                        startTimeout();
                        break;
                    case 13:
                    case 15:
                    case 17:
                    case 21:
                    case 23:
                    case 24:
                    case 50:
                    case 51:
                        // These codes carry an ArrayList of IntTriple under "list"; the loop logs
                        // each entry and leaves tripdata pointing at the last one.
                        ArrayList<IntTriple> data = msg.getData().getParcelableArrayList("list");
                        Iterator iterator = data.iterator();
                        int i = 0;
                        IntTriple tripdata = null;
                        while (iterator.hasNext()) {
                            tripdata = (IntTriple) iterator.next();
                            i++;
                            Log.e("UBLTransport", "dev idx:" + i + " x--" + tripdata.x + "dev:y--" + tripdata.y + "color" + tripdata.value);
                        }
                        // Codes 13, 17 and 23 send one position with status 'S', 'L' or 'X', and
                        // only when the list holds exactly one entry; otherwise nothing is sent,
                        // but the timeout still starts.
                        if (msg.what == 13) {
                            if (tripdata != null && data.size() == 1)
                                protocol.sendPosition(tripdata.x, tripdata.y, tripdata.value, 'S');
                        } else if (msg.what == 17) {
                            if (tripdata != null && data.size() == 1)
                                protocol.sendPosition(tripdata.x, tripdata.y, tripdata.value, 'L');
                        } else if (msg.what == 23) {
                            if (tripdata != null && data.size() == 1)
                                protocol.sendPosition(tripdata.x, tripdata.y, tripdata.value, 'X');
                        } else if (msg.what == 24) {
                            // Codes 24, 50, 51 and 21 send the whole list with types 'X', 'x', 'w'
                            // and 'F', passing arg1 as the morse byte.
                            if (tripdata != null) {
                                Log.e("UBLTransport", "dev xiangqi two step:" + msg.arg1);
                                protocol.sendLightArray(data, 'X', msg.arg1);
                            }
                        } else if (msg.what == 50) {
                            if (tripdata != null) {
                                protocol.sendLightArray(data, 'x', msg.arg1);
                            }
                        } else if (msg.what == 51) {
                            if (tripdata != null) {
                                protocol.sendLightArray(data, 'w', msg.arg1);
                            }
                        } else if (msg.what == 21) {
                            if (tripdata != null) {
                                Log.e("UBLTransport", "dev twinkle:" + msg.arg1);
                                protocol.sendLightArray(data, 'F', msg.arg1);
                            }
                        } else {
                            // Only code 15 reaches this branch: arg1 0 gives type 'S', and any
                            // other value gives 'L'.
                            if (tripdata != null) {
                                if (msg.arg1 == 0) {
                                    protocol.sendLightArray(data, 'S', msg.arg1);
                                } else {
                                    protocol.sendLightArray(data, 'L', msg.arg1);
                                }
                            }
                        }
                        // An empty list sends nothing, yet state 1 and the timeout are still set,
                        // so the exchange ends in onError(1) unless a reply message arrives first.
                        state = 1;
                        step = 6;
                        startTimeout();
                        break;

                    // reply timeout scheduled by startTimeout()
                    case 31: {
                        // Reports error code 1 whatever the state was; in state 2 sendAck is
                        // called first, and it only logs.
                        cancelTimeout();
                        if (state == 2) {
                            UblProtocol.sendAck();
                        }
                        state = 0;
                        if (callback != null) {
                            callback.onError(1);
                        }
                        break;
                    }

                    case 32: {

                        // Same path as the timeout, but it reports error code 2.
                        cancelTimeout();
                        if (state == 2) {
                            UblProtocol.sendAck();
                        }
                        state = 0;
                        if (callback != null) {
                            callback.onError(2);
                        }
                        break;
                    }
                    case 33: {
                        cancelTimeout();
                        // removeCallbacksAndMessages(null) drops every pending message on this
                        // handler, including queued sends; state and step then return to 0 without
                        // any callback.
                        handler.removeCallbacksAndMessages(null);
                        step = 0;
                        state = 0;
                        break;
                    }
                    case 44: {

                        // From state 1 with step 6, the only step the send cases set, the exchange
                        // completes at once; e.g. a send at 0 s followed by 44 at 1 s removes the
                        // timeout and calls onComplete. Steps 1 to 3 move to state 2 and steps 4
                        // and 5 to state 3, each with a fresh 3 s timeout. In state 0, 44 does
                        // nothing.
                        if (state == 1) {
                            if (step == 1 || step == 3 || step == 2) {
                                state = 2;
                                startTimeout();
                            } else if (step == 4) {
                                state = 3;
                                startTimeout();
                            } else if (step == 5) {
                                state = 3;
                                startTimeout();
                            } else if (step == 6) {
                                state = 0;
                                cancelTimeout();
                                if (callback != null) {
                                    callback.onComplete();
                                }
                            }
                        } else if (state == 3) {
                            state = 0;
                            cancelTimeout();
                            if (step == 4) {
                                if (callback != null) {
                                    callback.onComplete();
                                }
                            } else if (step == 5) {
                                if (callback != null) {
                                    callback.onComplete();
                                }
                            }
                        } else if (state == 2) {
                            state = 0;
                            cancelTimeout();
                        }
                        break;
                    }
                    case 45: {
                        // Reports error 3 only from state 1 or 3; in state 0 or 2 it just removes
                        // the timeout, and the state stays as it was.
                        cancelTimeout();
                        if (state == 1) {
                            state = 0;
                            if (callback != null) {
                                callback.onError(3);
                            }
                        } else if (state == 3) {
                            state = 0;
                            if (callback != null) {
                                callback.onError(3);
                            }
                        }
                        break;
                    }

                    case 46: {
                        // Completes from any state: it clears the timeout, calls sendAck (which
                        // only logs) and then calls onResult.
                        cancelTimeout();
                        state = 0;
                        UblProtocol.sendAck();
                        if (callback != null) {
                            callback.onResult();
                        }
                        break;
                    }
                }
            }
        };

        this.protocol = ublProtocol;
        // Gives the protocol the empty listener instance.
        this.protocol.listener = listener;
    }


    // methods

    public final void cancelTimeout() {
        // Removes only queued message 31 and leaves other pending messages in place; Handler
        // allows this call from any thread.
        handler.removeMessages(31);
    }

    public final void startTimeout() {
        // Removing any pending 31 first keeps at most one timeout queued, so each restart gives a
        // full 3000 ms from now before the error path for message 31 runs.
        cancelTimeout();
        Message newMsg = handler.obtainMessage(31);
        handler.sendMessageDelayed(newMsg, 3000);
    }

}
