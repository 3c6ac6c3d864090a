package com.valririo.chess;

/**
 * Callback that receives a command with its data.
 */
public interface DataCallback {
    /**
     * Delivers one command code with its raw byte payload.
     */
    void onDataReceived(int cmd, byte[] data);
}
