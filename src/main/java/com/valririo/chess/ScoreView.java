/*
 * Layout that takes every touch on itself and feeds it to a gesture detector. On a fling, its
 * listener searches up the view tree for the enclosing ChessPlayerView and keeps it for later
 * flings.
 */
package com.valririo.chess;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.LinearLayout;

/**
 * Chess score view.
 */
public class ScoreView extends LinearLayout {

    private GestureDetector gestureDetector;

    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new FlingListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning true claims the gesture, so the rest of its events keep arriving here instead
        // of going to the parent.
        return true;
    }

    private final class FlingListener extends GestureDetector.SimpleOnGestureListener {

        private ChessPlayerView playerView = null;

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            if (playerView == null) {
                // find player view
                ViewParent p = getParent();
                while (p != null) {
                    if (p instanceof ChessPlayerView) {
                        playerView = (ChessPlayerView) p;
                        break;
                    } else {
                        p = p.getParent();
                    }
                }

                // A fling outside any ChessPlayerView is reported unhandled; once a view is found,
                // every fling returns true.
                if (playerView == null) {
                    return false;
                }
            }
            return true;
        }
    }
}
