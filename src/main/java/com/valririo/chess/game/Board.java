/*
 * Bridges Java and native code: the constructor runs nativeInit, sendCommand passes command text
 * in, exit runs nativeExit, and text coming back from native code reaches the BufferListener given
 * at construction.
 */
package com.valririo.chess.game;

public class Board {
    BufferListener mCallback;

    public interface BufferListener {
        void onBuffer(String commands);
    }

    public Board(BufferListener callback) {
        mCallback = callback;
        nativeInit();
    }

    public void exit() {
        nativeExit();
    }

    public void sendCommand(String commands) {
        nativeSendCommand(commands);
    }

    // Called from native code.
    private void onBufferAvailable(String commands) {
        mCallback.onBuffer(commands);
    }

    native private void nativeInit();
    native private void nativeExit();
    native private void nativeSendCommand(String commands);
}
