package com.valririo.chess.play;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.valririo.chess.*;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScratchPlayTest {
    static Object f(Object o, String n) throws Exception { Field x = BoardController.class.getDeclaredField(n); x.setAccessible(true); return x.get(o); }
    static void tap(ChessPlayerActivity a, BoardController c, int col, int row) throws Exception {
        RectF r = (RectF) f(c, "boardRect"); float w = (Float) f(c, "squareWidth"), h = (Float) f(c, "squareHeight");
        View b = a.findViewById(R.id.boardView); long t = SystemClock.uptimeMillis();
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.left + col * w, r.top + row * h, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, r.left + col * w, r.top + row * h, 0));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }
    @Test public void tryIt() throws Exception {
        AppSettings s = AppSettings.getInstance();
        System.out.println("SETTINGS red=" + s.computerRed + " black=" + s.computerBlack + " first=" + s.playerFirst + " level=" + s.level + " limit=" + s.limitTime + " music=" + s.musicOn);
        ChessPlayerActivity a = Robolectric.buildActivity(ChessPlayerActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), ChessPlayerActivity.class).putExtra("mode", 1)).setup().get();
        View bv = a.findViewById(R.id.boardView);
        System.out.println("BV size " + bv.getWidth() + "x" + bv.getHeight());
        ChessPlayerView v = (ChessPlayerView) bv.getParent().getParent().getParent();
        BoardController c = v.boardController;
        System.out.println("FEN " + v.engine.toFen() + " input=" + c.isInputEnabled() + " rect=" + f(c,"boardRect"));
        tap(a, c, 7, 7); tap(a, c, 4, 7);
        System.out.println("FEN " + v.engine.toFen() + " depth=" + v.engine.gameTree.depth);
        System.out.println("red " + s.limitTime + " " + v.engine.clock.formatTime(true) + " " + v.engine.clock.formatTime(false) + " active=" + v.engine.clock.activePlayer);
        System.out.println("undo enabled " + a.findViewById(R.id.undo).isEnabled() + " redo " + a.findViewById(R.id.redo).isEnabled());
    }
}
