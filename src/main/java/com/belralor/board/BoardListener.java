/*
 * Receives the text, values, frames and codes that the frame handler forwards.
 */
package com.belralor.board;

public interface BoardListener {
    void onTextReceived(String text, int value);

    void onValueReceived(int value);

    void onFrameReceived(byte[] data);

    void onCodeReceived(int code);
}
