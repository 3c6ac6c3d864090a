/*
 * Lets a BoardController draw the board on a SurfaceView and passes it the view's size, touches
 * and surface changes, while an extra ImageView stacked above the board shows a piece in motion.
 * setBoardController must run once the view has a parent, because only then does it move the board
 * into a FrameLayout shared with that ImageView. Until a controller is set, size changes and
 * touches are ignored.
 */
package com.valririo.chess;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The board surface. BoardController draws into its holder; this view hands it its size and its
 * touches. A moving piece slides in an ImageView laid over the board's top-left corner.
 */
public class BoardView extends SurfaceView implements SurfaceHolder.Callback {
    private BoardController controller;
    /**
     * Hidden from the start, with no parent until setBoardController places it in the frame.
     */
    private final ImageView animationView;

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animationView = new ImageView(context);
        animationView.setVisibility(GONE);
        getHolder().addCallback(this);
    }

    /** Also puts the board and the animation view together into a frame that takes the board's place. */
    public final void setBoardController(BoardController controller) {
        this.controller = controller;
        // The frame takes the board's index and layout params, so siblings keep their places; the
        // check on animationView's parent makes a second call do no wrapping, and a view not yet
        // in a parent is left unwrapped.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null && animationView.getParent() == null) {
            int index = parent.indexOfChild(this);
            ViewGroup.LayoutParams params = getLayoutParams();
            parent.removeViewAt(index);
            FrameLayout frame = new FrameLayout(getContext());
            frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // FrameLayout puts a child with no gravity at its top-left, so the animation view
            // starts at the board's corner.
            frame.addView(animationView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            parent.addView(frame, index, params);
        }
    }

    public final ImageView getAnimationView() {
        return animationView;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are skipped; a size change seen before a controller exists is not passed on
        // by setBoardController.
        if (controller != null && w > 0 && h > 0) controller.setBoardSize(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a controller the touch is not consumed and goes on to the parent.
        return controller != null && controller.gestureDetector.onTouchEvent(event);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A new surface is blank: draw the board again.
        if (controller != null && controller.boardBitmap != null) controller.refreshBoard();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
