/*
 * A synchronized wrapper around one BtBoardController, built from a service and a device address,
 * where each send method passes its arguments on and returns the core's result. The core keeps its
 * listener, light mode and connection flags in static fields, so a second BoardController shares
 * them. Constructing another one also stops the previous core's polling.
 */
package com.belralor.board;

import android.util.Log;

import com.belralor.ublservice.UBLService;

public final class BoardController {
    public BtBoardController core = null;
    
    public BoardController(UBLService service, String addr) {
        this.core = new BtBoardController(service, addr);
    }

    /**
     * Stores the listener in a static field, so it serves every controller, and points the
     * service's message hook back at the shared frame handler. While no listener is set, device
     * messages are logged and dropped.
     */
    public final void setListener(BoardListener listener) {
        BtBoardController controller = this.core;
	Log.e("BtBoardController", "set mListener new.");
	controller.service.deviceMessageListener = BtBoardController.deviceListener;
	BtBoardController.listener = listener;
    }

    /**
     * Always returns true, because the core only stores the mode and nothing goes to the board.
     */
    public final synchronized boolean setLightMode(int mode) {
        synchronized (this) {
            BtBoardController controller = this.core;

            controller.setLightMode(mode);
        }
        return true;
    }

    public final synchronized int getLightMode() {
        return this.core.getLightMode();
    }

    /**
     * Returns false only when the core is disconnected. True means the core queued a delayed
     * message, not that the board received it.
     */
    public final synchronized boolean sendBoardStates(int[] xs, int[] ys, int[] values) {
        boolean result;
        synchronized (this) {
            result = this.core.sendBoardStates(xs, ys, values);
        }
        return result;
    }

    public final synchronized boolean clearAllLight() {
        boolean result;
        synchronized (this) {
            result = this.core.clearAllLight();
        }
        return result;
    }

    public final synchronized boolean sendPieceState(int x, int y, int state) {
        boolean result;
        synchronized (this) {
            result = this.core.sendPieceState(x, y, state);
        }
        return result;
    }

    public final synchronized boolean sendPieceStates(int[] xs, int[] ys, int[] states) {
        boolean result;
        synchronized (this) {
            result = this.core.sendPieceStates(xs, ys, states);
        }
        return result;
    }

    public final synchronized boolean resetLights() {
        boolean result;
        synchronized (this) {
            result = this.core.resetLights();
        }
        return result;
    }

    public final synchronized boolean sendStatus(int index, int value) {
        boolean result;
        synchronized (this) {
            result = this.core.sendStatus(index, value);
        }
        return result;
    }

    public final synchronized boolean sendAck(int value) {
        boolean result;
        synchronized (this) {
            result = this.core.sendAck(value);
        }
        return result;
    }

    public final synchronized boolean sendMode(int value) {
        boolean result;
        synchronized (this) {
            result = this.core.sendMode(value);
        }
        return result;
    }

    public final synchronized boolean sendScBytes() {
        boolean result;
        synchronized (this) {
            result = this.core.sendScBytes();
        }
        return result;
    }
}
