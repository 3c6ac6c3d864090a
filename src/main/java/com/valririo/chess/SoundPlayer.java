/*
 * Plays short game sounds through one MediaPlayer at a time. soundResId maps a sound code to a raw
 * resource, ChessPlayerView.playSound creates and starts the player, and this class releases it
 * when playback ends or fails.
 */
package com.valririo.chess;

import android.content.Context;
import android.media.MediaPlayer;

public final class SoundPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    Context context;
    MediaPlayer player;

    public SoundPlayer(Context context) {
        this.context = context;
    }

    /**
     * Codes 1 to 6 each map to one raw sound; any other code yields 0.
     */
    static int soundResId(int soundId) {
        int id = 0;

        switch (soundId) {
        case 4:
            id = R.raw.check;
            break;
        case 1:
            id = R.raw.choose;
            break;
        case 2:
            id = R.raw.move;
            break;
        case 3:
            id = R.raw.eat;
            break;
        case 6:
            id = R.raw.win;
            break;
        case 5:
            id = R.raw.loss;
            break;
        default:
            break;
        }

        return id;
    }

    final void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        release();
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        // Returning true marks the error as handled, so the player does not also call
        // onCompletion.
        return true;
    }

}
