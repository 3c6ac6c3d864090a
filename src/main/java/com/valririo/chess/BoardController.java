/*
 * Runs a Chinese chess board (9 columns by 10 rows): it lays out the wood background and piece
 * bitmaps from the view size, composes each frame into an offscreen bitmap on a background
 * HandlerThread, and copies it to the BoardView's surface. Taps pass through a GestureDetector
 * into square selection, then tryMove or confirmMove, then makeMove, which plays the move on the
 * ChessEngine position, trims the game tree, extends the UCCI "position … moves" command and
 * starts a slide animation. When the animation ends, finishMove plays sounds, redraws and, if the
 * engine is to move, sends the command plus "go depth" to the Board engine. The engine's reply
 * comes back through onBuffer, which posts makeMove to the UI handler. The draw thread reads the
 * move marks, selection, status and captured piece that the UI side writes, and setCallback must
 * run before setBoardSize or makeMove.
 */
package com.valririo.chess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.valririo.chess.game.Board;
import com.valririo.chess.game.ChessEngine;
import com.valririo.chess.game.MoveNode;
import com.valririo.util.Logs;

/**
 * Board.BufferListener delivers engine output to onBuffer, which is the only way engine moves
 * reach this controller.
 */
public class BoardController implements Board.BufferListener {
    private static final Bitmap.Config bitmapConfig;
    /**
     * Pixel distance between adjacent grid lines: 57 drawable units times the horizontal or
     * vertical scale from setBoardSize.
     */
    private float squareWidth;
    private float squareHeight;
    /**
     * The thread behind drawHandler. Frame composition, surface posting and the STOP_THINK timeout
     * all run here, off the UI thread.
     */
    HandlerThread drawThread;
    private Handler drawHandler;
    private BroadcastReceiver screenReceiver;
    /**
     * Used without null checks everywhere except newGame, so it must be set before layout, moves
     * or navigation.
     */
    protected ChessPlayerView callback;
    /**
     * The frame that DrawHandler composes and postBoardToSurface copies. It stays null until the
     * first setBoardSize, and toggleFlip treats null as "not laid out yet".
     */
    Bitmap boardBitmap;
    Bitmap backgroundBitmap;
    Bitmap selectBitmap;
    /**
     * The last move's squares in view coordinates (already flipped). Null means no move marks are
     * drawn and DRAW_MOVE skips animating.
     */
    Point lastFromPoint;
    Point lastToPoint;
    final GestureDetector gestureDetector;
    public Context context;
    protected Handler uiHandler;
    protected BoardView boardView;
    private final GestureListener gestureListener;
    /**
     * Null until newGame creates it; isEngineStarted and the navigation guards test this.
     */
    protected Board engine;
    public ChessEngine position;
    /**
     * copyPaint (SRC) replaces destination pixels outright. piecePaint (SRC_ATOP) only paints
     * where the destination already has pixels, which the full background provides.
     */
    private static final Paint copyPaint;
    private static final Paint piecePaint;
    /**
     * Set by reset for a loaded position. It lets goBackward and goForward work without an engine
     * and makes the first setBoardSize draw instead of calling refreshTitle.
     */
    public boolean ready;
    /**
     * Written by ScreenReceiver and read by DRAW_MOVE, which skips the animation while it is true.
     */
    private boolean screenOff;
    /**
     * isInputEnabled only accepts taps when this is true and inputBlocked is false.
     */
    public boolean inputEnabled;
    private static final RectF boardBounds;
    public boolean inputBlocked;
    /**
     * The text sent before each "go": "position fen <fen>", optionally followed by " -- 0 1 " and
     * " moves m1 m2 …" in ICCS notation. makeMove grows it, and updateFromMove restores it from
     * the current node.
     */
    private String positionCommand;
    private int pieceWidth;
    private int pieceHeight;
    /**
     * Top-left pixel of a piece bitmap for each column and row: the grid line minus half the piece
     * size.
     */
    float[] columnX;
    float[] rowY;
    private RectF boardRect;
    SparseArray<Bitmap> pieceBitmaps;
    /**
     * The tapped square of the chosen piece in view coordinates; null when nothing is selected.
     */
    private Point selectedPoint;
    private boolean flipped;
    private boolean useBook;
    /**
     * 0 means in play. From the draw code and the setters: 2 is red lost (6 when red resigns) and
     * 1 is black lost (7 when black resigns); 3 is a draw agreed by the engine.
     */
    protected int status;
    public int gameMode;
    /**
     * While true, taps are ignored. resign sets it; newGame, undoMove and redoMove clear it.
     */
    public boolean thinking;
    /**
     * Used in "go depth". Values from 7 get the 30 s stop timer, and values above 7 get the
     * heavier engine options in newGame.
     */
    public int searchDepth;
    /**
     * When non-null, drawing uses its squares for the marks and shows its piece half transparent
     * on the target.
     */
    private PendingMove pendingMove;
    /**
     * Sound ids that finishMove plays after the animation; -1, or any value not above zero, plays
     * nothing.
     */
    private int moveSound;
    private int resultEffect;
    /**
     * True from startAnimation until finishMove. While set, DRAW_IDLE only reposts the existing
     * frame, so the sliding piece is not also drawn at its target.
     */
    private boolean animating;
    /**
     * Piece type drawn under the sliding piece at the target during DRAW_MOVE; drawn only when
     * above zero.
     */
    private int capturedPiece;
    /**
     * Built from piecePaint's settings at class load, so later setAlpha calls on piecePaint do not
     * change the highlight.
     */
    private static final Paint highlightPaint;

    /**
     * what values for drawHandler messages: DRAW_IDLE recomposes and posts a frame, STOP_THINK
     * stops an engine search, and DRAW_MOVE draws and animates the last move.
     */
    protected static final int DRAW_IDLE = 0;
    protected static final int STOP_THINK = 1;
    protected static final int DRAW_MOVE = 2;

    static {
        // Loads the native library once, when the class is initialised, before any instance
        // exists.
        System.loadLibrary("chess");
        bitmapConfig = Bitmap.Config.ARGB_8888;
        copyPaint = new Paint();
        piecePaint = new Paint();
        // SRC copies alpha as well, so drawing the background clears every trace of the previous
        // frame.
        copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        piecePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        highlightPaint = new Paint(piecePaint);
        // Playing area inside the board_wood drawable, in its intrinsic units
        boardBounds = new RectF(32.0F, 32.0F, 489.0F, 546.0F);
    }

    /**
     * Starts the draw thread at once. The engine is only created by newGame, and the callback by
     * setCallback.
     */
    public BoardController(Context context, BoardView boardView) {
        columnX = new float[9];
        rowY = new float[10];
        boardRect = new RectF();
        pieceBitmaps = new SparseArray<>();
        flipped = false;
        useBook = true;
        status = 0;
        thinking = false;
        searchDepth = 1;
        pendingMove = null;
        capturedPiece = -1;
        moveSound = -1;
        resultEffect = -1;
        this.context = context;
        // Handler() binds to the looper of the constructing thread, so the constructor must run on
        // the UI thread for uiHandler posts to reach UI code.
        uiHandler = new Handler();
        this.boardView = boardView;
        gestureListener = new GestureListener();
        gestureDetector = new GestureDetector(context, gestureListener);
        position = new ChessEngine();
        drawThread = new HandlerThread("drawchess");
        drawThread.start();
        drawHandler = new DrawHandler(drawThread.getLooper());
        screenReceiver = new ScreenReceiver();
    }

    /**
     * Rebuilds every bitmap and the grid tables for a view of width by height pixels, on each
     * call, from the current resources.
     */
    public final void setBoardSize(int width, int height) {
        // Captured before boardBitmap is replaced, so it is true only for the first call.
        boolean firstLayout = boardBitmap == null;
        boardBitmap = Bitmap.createBitmap(width, height, bitmapConfig);
        backgroundBitmap = loadScaledBitmap(R.drawable.board_wood, width, height);
        Resources resources = context.getResources();
        Drawable drawableObj = resources.getDrawable(R.drawable.board_wood);
        float intrinsicWidth = drawableObj.getIntrinsicWidth();
        float intrinsicHeight = drawableObj.getIntrinsicHeight();
        float density = resources.getDisplayMetrics().density;
        intrinsicWidth /= density;
        intrinsicHeight /= density;
        // getIntrinsicWidth is in pixels for this density, so dividing by density gives the
        // drawable's own units used by boardBounds. For example, a 1042 px wide view over 521
        // units gives scaleX 2.0.
        float scaleX = width / intrinsicWidth;
        float scaleY = height / intrinsicHeight;

        // Grid spacing in the drawable's own units, the same units as boardBounds.
        float oriSquareW = 57f;
        float oriSquareH = 57f;
        float boardW = scaleX * (boardBounds.right - boardBounds.left);
        float boardH = scaleY * (boardBounds.bottom - boardBounds.top);
        // The playing area scaled to pixels. With scale 2.0 it becomes left 64, top 64, width 914.
        boardRect = new RectF(boardBounds.left * scaleX, boardBounds.top * scaleY, (boardBounds.left * scaleX) + boardW, (boardBounds.top * scaleY) + boardH);
        squareWidth = scaleX * oriSquareW;
        squareHeight = scaleY * oriSquareH;
        // Pieces are square and 8 px narrower than the grid spacing. For example, a spacing of 114
        // px gives 106 px pieces.
        pieceWidth = (int) squareWidth;
        pieceWidth -= 8;
        pieceHeight = pieceWidth;
        // Keys are piece types: 0-6 red, 7-13 black, 0x0e and 0x0f the fallen kings
        pieceBitmaps.put(0, loadScaledBitmap(R.drawable.red_king, pieceWidth, pieceHeight));
        pieceBitmaps.put(1, loadScaledBitmap(R.drawable.red_advisor, pieceWidth, pieceHeight));
        pieceBitmaps.put(2, loadScaledBitmap(R.drawable.red_bishop, pieceWidth, pieceHeight));
        pieceBitmaps.put(3, loadScaledBitmap(R.drawable.red_knight, pieceWidth, pieceHeight));
        pieceBitmaps.put(4, loadScaledBitmap(R.drawable.red_rook, pieceWidth, pieceHeight));
        pieceBitmaps.put(5, loadScaledBitmap(R.drawable.red_cannon, pieceWidth, pieceHeight));
        pieceBitmaps.put(6, loadScaledBitmap(R.drawable.red_pawn, pieceWidth, pieceHeight));
        pieceBitmaps.put(0x0e, loadScaledBitmap(R.drawable.red_king_die, pieceWidth, pieceHeight));
        pieceBitmaps.put(7, loadScaledBitmap(R.drawable.black_king, pieceWidth, pieceHeight));
        pieceBitmaps.put(8, loadScaledBitmap(R.drawable.black_advisor, pieceWidth, pieceHeight));
        pieceBitmaps.put(9, loadScaledBitmap(R.drawable.black_bishop, pieceWidth, pieceHeight));
        pieceBitmaps.put(10, loadScaledBitmap(R.drawable.black_knight, pieceWidth, pieceHeight));
        pieceBitmaps.put(11, loadScaledBitmap(R.drawable.black_rook, pieceWidth, pieceHeight));
        pieceBitmaps.put(12, loadScaledBitmap(R.drawable.black_cannon, pieceWidth, pieceHeight));
        pieceBitmaps.put(13, loadScaledBitmap(R.drawable.black_pawn, pieceWidth, pieceHeight));
        pieceBitmaps.put(0x0f, loadScaledBitmap(R.drawable.black_king_die, pieceWidth, pieceHeight));
        // 4 px larger than a piece; drawn 2 px up and left, it frames the piece on every side.
        selectBitmap = loadScaledBitmap(R.drawable.select, pieceWidth + 4, pieceHeight + 4);
        // pieceWidth / 2 is integer division. With left 64 and piece 106, columnX starts at 11 and
        // then steps by 114: 11, 125, 239, …
        float boardLeft = boardRect.left - (float) (pieceWidth / 2);
        int col = 0;
        while (col < 9) {
            columnX[col] = boardLeft;
            boardLeft += squareWidth;
            col++;
        }
        float boardTop = boardRect.top - (float) (pieceHeight / 2);
        int row = 0;
        while (row < 10) {
            rowY[row] = boardTop;
            boardTop += squareHeight;
            row++;
        }
        // First layout with no loaded position only refreshes the title; any later layout, or a
        // loaded position, draws the board.
        if (firstLayout && !ready) {
            callback.refreshTitle();
        } else {
            refreshBoard();
        }
    }

    /**
     * Renders the drawable at its intrinsic size into a canvas scaled to width by height,
     * stretching it without keeping the aspect ratio. Each call returns a new bitmap.
     */
    private Bitmap loadScaledBitmap(int resId, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, bitmapConfig);
        Resources resources = context.getResources();
        Drawable drawableObj = resources.getDrawable(resId);
        int intrinsicWidth = drawableObj.getIntrinsicWidth();
        int intrinsicHeight = drawableObj.getIntrinsicHeight();
        drawableObj.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        Canvas canvas = new Canvas(result);
        float scaleX = (float) width / (float) intrinsicWidth;
        float scaleY = (float) height / (float) intrinsicHeight;
        canvas.scale(scaleX, scaleY);
        drawableObj.draw(canvas);
        return result;
    }

    /**
     * Runs on the draw thread. lockCanvas returns null while the surface is unavailable, and the
     * frame is then silently dropped.
     */
    private void postBoardToSurface() {
        Canvas canvas = this.boardView.getHolder().lockCanvas();
        if (canvas != null) {
            canvas.drawBitmap(this.boardBitmap, 0.0F, 0.0F, copyPaint);
            this.boardView.getHolder().unlockCanvasAndPost(canvas);
        }

    }

    /**
     * Draws file numbers above row 0 and below row 9: Arabic on top and Chinese below normally,
     * swapped when flipped.
     */
    private void drawCoordinates(Canvas canvas) {
        String[] arabicNumerals = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9"};
        String[] chineseNumerals = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九"};
        String[] topLabels;
        String[] bottomLabels;
        if (flipped) {
            topLabels = chineseNumerals;
            bottomLabels = arabicNumerals;
        } else {
            topLabels = arabicNumerals;
            bottomLabels = chineseNumerals;
        }
        // These settings stay on the shared piecePaint. The alpha reset matters because piece
        // drawing reads the same paint.
        piecePaint.setAlpha(255);
        piecePaint.setTextSize(20f);
        piecePaint.setAntiAlias(true);
        piecePaint.setFakeBoldText(true);

        // Top labels sit 20 px below the top of the row-0 piece slot; bottom labels sit 10 px
        // above the bottom of the row-9 slot.
        float fileY = rowY[0] + 20f;
        for (int col = 0; col < 9; col++) {
            // columnX + pieceWidth / 2 is the grid line, and with the default left alignment the
            // text starts there.
            canvas.drawText(topLabels[col], columnX[col] + (float) (pieceWidth / 2), fileY, piecePaint);
        }
        fileY = rowY[9] + (float) pieceHeight - 10f;
        for (int col = 0; col < 9; col++) {
            // Bottom labels run in reverse, so column 0 gets the ninth label and column 8 the
            // first, counting from the other side of the board.
            canvas.drawText(bottomLabels[8 - col], columnX[col] + (float) (pieceWidth / 2), fileY, piecePaint);
        }
    }

    /**
     * Completes a move after the animation ends, when the screen is off, or when nothing can be
     * animated. It is reached from the UI thread or the draw thread.
     */
    private void finishMove() {
        // Cleared first, so the DRAW_IDLE sent by refreshBoard below recomposes the board instead
        // of only reposting it.
        animating = false;
        if (moveSound > 0) {
            callback.playSound(moveSound);
        }

        if (resultEffect > 0) {
            callback.playSound(resultEffect);
        }

        if (status == 0) {
            callback.postMessage(position.isRedTurn(), null);
        }
        refreshBoard();
        // This is where the engine is asked for its reply, so an engine move is requested only
        // after the previous move has finished animating.
        if (isEngineTurn()) {
            sendGoCommand();
        }
    }

    public final void setCallback(ChessPlayerView callback) {
        this.callback = callback;
    }

    /**
     * The engine plays red when position.computerRed is set and black when computerBlack is set. For any
     * side to move, exactly one of isHumanTurn and isEngineTurn is true.
     */
    private boolean isHumanTurn() {
        if (!position.computerRed && position.isRedTurn() || !position.computerBlack && !position.isRedTurn()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isEngineTurn() {
        if (position.computerRed && position.isRedTurn() || position.computerBlack && !position.isRedTurn()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes both squares in view coordinates. It returns makeMove's 0 when the move is accepted
     * and -1 when it is rejected.
     */
    private int tryMove(Point from, Point to) {
        // pieceAt yields a piece code that indexes pieceSquares to give the moving piece's board
        // square.
        int pieceCode = position.pieceAt(from.x, from.y, flipped);
        int fromSquare = position.pieceSquares[pieceCode];
        int toSquare = ChessEngine.squareIndex(to.x, to.y, flipped);
        int move = position.encodeMove(fromSquare, toSquare);
        if (position.isLegalMove(move)) {
            position.undoMove(move);
            return makeMove(move);
        }
        Logs.i("BoardController", "无效着法");

        // On a rejected tap while the engine is to move, a mate ends the game with status 2 for
        // red to move (red lost) or 1, and a plain check plays sound 4.
        if (isEngineTurn()) {
            if (position.isCheckmate()) {
                callback.playSound(6);
                if (position.isRedTurn()) {
                    status = 2;
                } else {
                    status = 1;
                }
                callback.showGameOver(status);
            } else if (position.inCheck) {
                callback.playSound(4);
            }
        }
        // Clears the marks so the next frame shows no last move and no capture.
        lastFromPoint = null;
        lastToPoint = null;
        capturedPiece = -1;
        return -1;
    }

    /**
     * Applies an encoded move from a tap, a confirmed pending move or an engine reply. It always
     * returns 0.
     */
    public int makeMove(int move) {
        int captureCode = ChessEngine.capturedPiece(move);
        // The low byte of the move is the source square; for example, a move whose low byte is
        // 0x54 starts on square 84.
        int sourceSquare = move & 255;
        int targetSquare = ChessEngine.toSquare(move);
        if (captureCode > 0) {
            capturedPiece = ChessEngine.pieceTypeOf(captureCode);
        } else {
            capturedPiece = -1;
        }

        moveSound = -1;
        resultEffect = -1;
        // squareToPoint takes the board's content at the square. The source is read before doMove
        // while it still holds the mover, and the target after, once the mover is there.
        lastFromPoint = position.squareToPoint(position.board[sourceSquare], flipped);
        position.doMove(move);

        // Keep only the newest branch under the parent node
        while (position.gameTree.current.parent.childCount() > 1) {
            position.gameTree.current.parent.removeChild(0);
        }

        lastToPoint = position.squareToPoint(position.board[targetSquare], flipped);
        selectedPoint = null;
        String moveText = position.getCurrentMove();
        // After doMove, the side to move is the opposite of the side that just moved, hence the
        // inverted labels.
        String sideMoved = position.isRedTurn() ? "黑方" : "红方";
        Logs.i("BoardController", "第" + position.gameTree.depth + "步: " + sideMoved + " - " + moveText);

        callback.postMessage(!position.isRedTurn(), moveText);
        // Sound 3 marks a capture and 2 a plain move; finishMove plays it after the animation.
        if (captureCode > 0) {
            moveSound = 3;
        } else {
            moveSound = 2;
        }

        MoveNode currentNode = position.gameTree.current;
        // The node stores the move as 4-character ICCS text, the same form that is appended to
        // positionCommand.
        int iccsCode = ChessEngine.toIccsCode(move);
        String iccsMove = new String(ChessEngine.unpackIccs(iccsCode));
        currentNode.name = iccsMove;
        // The node keeps the squares unflipped; updateFromMove flips them for the view.
        currentNode.from = flipPoint(lastFromPoint);
        currentNode.to = flipPoint(lastToPoint);

        MainActivity.showMove(lastFromPoint, lastToPoint, !position.isRedTurn());
        // The game ends here only when a human-played side is now to move and is mated. Every
        // other case, including a mated side that the engine plays, updates the command and
        // animates.
        if (!isHumanTurn() || !position.isCheckmate()) {
            if (position.sideInCheck() > 0) {
                resultEffect = 4;
                Logs.i("BoardController", "将军===============");
            }

            status = 0;
            if (captureCode > 0) {
                // After a capture, the command restarts from the FEN kept in the node's comment
                // and drops the move list, giving e.g. "position fen <fen> -- 0 1 ".
                positionCommand = "position fen " + position.gameTree.current.comment + " -- 0 1 ";
            } else if (positionCommand.indexOf("moves") < 0) {
                // A command kept after a capture or the engine's opening move already ends with
                // the suffix.
                positionCommand = positionCommand + (positionCommand.endsWith(" -- 0 1 ") ? " moves "
                        : " -- 0 1  moves ") + iccsMove;
            } else {
                positionCommand = positionCommand + " " + iccsMove;
            }

            Logs.i("BoardController", "moves_lines = " + positionCommand);
            // Stored on the node so that updateFromMove can restore the engine command when
            // navigation returns here.
            currentNode.result = positionCommand;

            startAnimation();
        } else {
            // Mate of a human side: effect 5, and status 2 when red is to move (red lost),
            // otherwise 1.
            resultEffect = 5;
            Logs.i("BoardController", "将军死棋");
            if (position.isRedTurn()) {
                status = 2;
            } else {
                status = 1;
            }

            callback.showGameOver(status);
            startAnimation();
        }
        return 0;
    }

    /**
     * Replies are ignored while a human is to move, for example one that arrives after an undo.
     */
    @Override
    public final void onBuffer(String response) {
        Logs.i("BoardController", "onComputerMove()" + response);
        if (isHumanTurn()) {
            Logs.i("BoardController", "computer callback, but now is humanplayer");
        } else if (response.indexOf("draw") >= 0) {
            Logs.i("BoardController", "计算机同意和棋");
            status = 3;
            callback.showGameOver(status);
        } else if (response.indexOf("resign") >= 0) {
            Logs.i("BoardController", "计算机投降");
            // The losing side is the one the engine plays: 2 (red lost) when the engine is not
            // black, otherwise 1.
            if (!position.computerBlack) {
                status = 2;
            } else {
                status = 1;
            }

            callback.showGameOver(status);
        } else if (response.indexOf("nobestmove") >= 0) {
            Logs.i("BoardController", "计算机输了");
            if (!position.computerBlack) {
                status = 2;
            } else {
                status = 1;
            }

            callback.showGameOver(status);
        } else {
            int pos = response.indexOf("bestmove");
            if (pos >= 0) {
                // Takes the four characters after "bestmove " (9 characters long); for example
                // "bestmove h2e2 ponder …" yields "h2e2".
                String mv = response.substring(pos + 9, pos + 9 + 4);
                int move = position.fromIccsCode(ChessEngine.packIccs(mv.toCharArray()));
                // displayMove is used only for the log line.
                int displayMove = position.toDisplayCode(ChessEngine.packIccs(mv.toCharArray()));
                Logs.i("BoardController", "get robot mv = " + mv + " - " + position.displayString(displayMove));
                // makeMove touches the UI and callback, so it is posted to the UI thread rather
                // than run on the thread delivering the reply.
                uiHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        makeMove(move);
                    }
                });
            }
        }
    }

    /**
     * Sends the current position, then a fixed-depth search. It arms a stop timer of 30 s for
     * depth 7 and above, or 10 s otherwise; removing the old message first leaves only one timer.
     */
    private void sendGoCommand() {
        engine.sendCommand(positionCommand + "\n");
        String goCommand = "go depth " + searchDepth + "\n";
        engine.sendCommand(goCommand);
        drawHandler.removeMessages(STOP_THINK);
        if (searchDepth >= 7) {
            drawHandler.sendEmptyMessageDelayed(STOP_THINK, 30 * 1000);
        } else {
            drawHandler.sendEmptyMessageDelayed(STOP_THINK, 10 * 1000);
        }

    }

    /**
     * Does nothing until a callback is set. Otherwise it stops any old engine, reloads the start
     * position, creates and configures a new engine, clears marks and status, and asks for a first
     * move when the engine plays red.
     */
    public final void newGame(boolean showMsg) {
        if (callback != null) {
            Logs.i("BoardController", "newGame");
            endGame();
            positionCommand = "position fen rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w";
            position.loadFen("rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w");
            engine = new Board(this);
            engine.sendCommand("ucci\n");
            engine.sendCommand("setoption newgame\n");
            engine.sendCommand("setoption idle large\n");

            // Depth 8 and above gets the solid, larger-hash profile; depth 7 and below gets the
            // risky, randomised one.
            if (searchDepth > 7) {
                engine.sendCommand("setoption style solid\n");
                engine.sendCommand("setoption knowledge large\n");
                engine.sendCommand("setoption pruning  small\n");
                engine.sendCommand("setoption randomness none\n");
                engine.sendCommand("setoption hashsize 32\n");
            } else {
                engine.sendCommand("setoption style risky\n");
                engine.sendCommand("setoption knowledge none\n");
                engine.sendCommand("setoption pruning  large\n");
                engine.sendCommand("setoption randomness large\n");
                engine.sendCommand("setoption hashsize 16\n");
            }

            if (useBook) {
                engine.sendCommand("setoption usebook true\n");
            } else {
                engine.sendCommand("setoption usebook false\n");
            }

            engine.sendCommand("setoption bookfiles /sdcard/smartchess/book.dat\n");
            lastFromPoint = null;
            lastToPoint = null;
            selectedPoint = null;
            thinking = false;
            status = 0;
            callback.postMessage(true, "");
            callback.postMessage(false, "");
            if (showMsg) {
                refreshBoard();
            }

            // Adding the suffix here lets makeMove's endsWith branch append " moves …" to the
            // command the engine searched from.
            if (position.computerRed) {
                positionCommand = positionCommand + " -- 0 1 ";
                sendGoCommand();
            }
        }
    }

    /** The engine opens the game: against the computer it takes red, so newGame asks it at once. */
    public final void computerMoveFirst() {
        if (position.computerBlack) position.setFlags(true, false);
    }

    public final boolean isEngineStarted() {
        return engine != null;
    }

    /** For a position loaded from a file: no marks, no result, and no new game on the first layout. */
    public final void reset() {
        // All three marks are cleared, so the first frame of the loaded position shows no
        // selection.
        lastFromPoint = lastToPoint = selectedPoint = null;
        status = 0;
        positionCommand = "";
        ready = true;
    }

    /** Input is off while an entry loads; start turns it on. */
    public final void setPlaying(boolean playing) {
        inputEnabled = playing;
    }

    /** Play on from the loaded position: the engine gets it and moves when it is its turn. */
    public final void start() {
        // updateFromMove restores the node's engine command and animates, and finishMove then
        // sends the command if the engine is to move.
        status = 0;
        setPlaying(true);
        updateFromMove();
    }

    /**
     * Setting thinking blocks further taps. Status 6 means red resigned when red is to move, and 7
     * means black resigned.
     */
    public void resign() {
        thinking = true;
        if (position.isRedTurn()) {
            status = 6;
        } else {
            status = 7;
        }
        callback.showGameOver(status);
    }

    /**
     * Mirrors a square through the board centre when flipped, e.g. (0,0) becomes (8,9). Applying
     * it twice gives the square back, so it converts both to and from view coordinates; null
     * passes through.
     */
    private Point flipPoint(Point point) {
        if (point == null) {
            return null;
        } else {
            if (flipped) {
                point = new Point(8 - point.x, 9 - point.y);
            }
            return point;
        }
    }

    /**
     * Rebuilds marks, labels, sounds, the result and the engine command from gameTree.current
     * after navigation, flipping or start, then replays the move animation.
     */
    public final void updateFromMove() {
        MoveNode currentNode = position.gameTree.current;

        boolean redTurn = position.isRedTurn();
        // The current node's notation goes to the side that made it (not the side to move) and the
        // parent's notation to the other side.
        callback.postMessage(!redTurn, currentNode.notation);
        if (currentNode.parent != null) {
            callback.postMessage(redTurn, currentNode.parent.notation);
        }
        String sideMoved = "";
        if (position.isRedTurn()) {
            sideMoved = "黑方";
        } else {
            sideMoved = "红方";
        }
        int currentGameStep = position.gameTree.depth;
        // The stored command is used as is. An empty one falls back to the node's FEN comment, or
        // to the start position when that is empty too.
        positionCommand = currentNode.result;
        if (positionCommand.isEmpty()) {
            if (currentNode.comment.isEmpty()) {
                positionCommand = "position fen rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w";
            } else {
                positionCommand = "position fen " + currentNode.comment;
            }
        } else {
            Logs.i("BoardController", "updateMove() 第" + currentGameStep + "步: " + sideMoved + " - " + positionCommand);
        }
        lastFromPoint = flipPoint(currentNode.from);
        lastToPoint = flipPoint(currentNode.to);
        MainActivity.showMove(lastFromPoint, lastToPoint, !position.isRedTurn());
        selectedPoint = null;
        moveSound = -1;
        resultEffect = -1;
        capturedPiece = -1;
        // A null from-square means no move is stored here, such as at the start, so both move
        // labels are cleared.
        if (lastFromPoint != null) {
            int captureCode = ChessEngine.capturedPiece(position.gameTree.current.number);
            if (captureCode > 0) {
                capturedPiece = ChessEngine.pieceTypeOf(captureCode);
                moveSound = 3;
            } else {
                capturedPiece = -1;
                moveSound = 2;
            }

            // A mate found while navigating sets effect 6 and the result status; a check only sets
            // effect 4.
            if (position.isCheckmate()) {
                resultEffect = 6;
                if (position.isRedTurn()) {
                    status = 2;
                } else {
                    status = 1;
                }

                callback.showGameOver(status);
            } else if (position.inCheck) {
                resultEffect = 4;
            }
        } else {
            callback.postMessage(true, "");
            callback.postMessage(false, "");
        }

        startAnimation();
    }

    public final boolean canGoBack() {
        return position.gameTree.depth > 0;
    }

    public void undoMove() {
        thinking = false;
        goBackward(1);
    }

    public final boolean canGoForward() {
        return position.gameTree.depth < position.gameTree.lastDepth();
    }

    public final void redoMove() {
        thinking = false;
        goForward(1);
    }

    /**
     * Needs an engine or a loaded position. Against the engine it steps two plies per move so that
     * the human is to move again, e.g. at depth 4 with red to move and the engine black, num 1
     * lands on depth 2.
     */
    public final void goBackward(int num) {
        if ((engine != null || ready) && num > 0) {
            int gameStep = position.gameTree.depth;
            if (gameStep > 0) {
                Logs.i("BoardController", "backward() num:" + num + ", curStep:" + gameStep);
                boolean computerRed = position.computerRed;
                boolean computerBlack = position.computerBlack;
                boolean redTurn = position.isRedTurn();
                byte step;
                if (redTurn && computerBlack) {
                    step = 2;
                } else if (!redTurn && computerRed) {
                    step = 2;
                } else {
                    step = 1;
                }

                // The loop body only counts. gameStep drops by step after each count, for num
                // moves or until it is no longer positive.
                for (int pos = 0; pos < num && gameStep > 0; gameStep -= step) {
                    ++pos;
                }

                position.navigateTo(gameStep);
                status = 0;
                updateFromMove();
            }
        }
    }

    /**
     * Example: at depth 2 with red to move, the engine black and lastDepth 5, num 1 goes to depth
     * 4.
     */
    public final void goForward(int num) {
        if ((engine != null || ready) && num > 0) {
            int gameStep = position.gameTree.depth;
            if (gameStep < position.gameTree.lastDepth()) {
                Logs.i("BoardController", "forward() num:" + num + ", curStep:" + gameStep);
                boolean computerRed = position.computerRed;
                boolean computerBlack = position.computerBlack;
                boolean redTurn = position.isRedTurn();
                byte step;
                if (redTurn && computerBlack) {
                    step = 2;
                } else if (!redTurn && computerRed) {
                    step = 2;
                } else {
                    step = 1;
                }

                // Mirrors goBackward: each requested move advances step plies, stopping once
                // the line's last move is reached or passed.
                for (int pos = 0; pos < num && gameStep < position.gameTree.lastDepth(); gameStep += step) {
                    ++pos;
                }

                position.navigateTo(gameStep);
                status = 0;
                updateFromMove();
            }
        }
    }

    public final boolean hasPendingMove() {
        return pendingMove != null;
    }

    /**
     * Move marks follow the flip because updateFromMove re-flips them from the node's unflipped
     * squares. Before the first layout, only the flag changes and setBoardSize's first draw uses
     * it.
     */
    public final void toggleFlip() {
        flipped = !flipped;
        if (boardBitmap != null) {
            updateFromMove();
            if (pendingMove != null) {
                PendingMove move = pendingMove;
                // A pending move's squares are stored in view coordinates, so they are mirrored in
                // place.
                move.fromPoint = move.owner.flipPoint(move.fromPoint);
                move.toPoint = move.owner.flipPoint(move.toPoint);
            }
        }
    }

    /**
     * Sends "quit" before exit and then resets the position; newGame relies on this before
     * creating a new engine.
     */
    public final void endGame() {
        Logs.i("BoardController", "endGame()");
        if (engine != null) {
            engine.sendCommand("quit\n");
            engine.exit();
        }

        position.reset();
    }

    /**
     * Rebuilds the move from the pending squares the same way tryMove does. pendingMove is cleared
     * before makeMove, so the next frames show the last-move marks instead.
     */
    public final void confirmMove() {
        if (pendingMove == null) {
            Logs.i("BoardController", "confirmMove() no pending move.");
        } else {
            Point from = pendingMove.fromPoint;
            Point to = pendingMove.toPoint;
            int pieceCode = position.pieceAt(from.x, from.y, flipped);
            int fromSquare = position.pieceSquares[pieceCode];
            int toSquare = ChessEngine.squareIndex(to.x, to.y, flipped);
            int move = position.encodeMove(fromSquare, toSquare);
            pendingMove = null;
            makeMove(move);
        }

    }

    /**
     * The draw thread handles messages in order, so a redraw queued after DRAW_MOVE runs after it.
     */
    public final void refreshBoard() {
        callback.requestRedraw();
        drawHandler.sendEmptyMessage(DRAW_IDLE);
    }

    /**
     * animating is set before the message is sent, so any DRAW_IDLE handled before finishMove only
     * reposts the current frame.
     */
    private void startAnimation() {
        animating = true;
        callback.requestRedraw();
        drawHandler.sendEmptyMessage(DRAW_MOVE);
    }

    public final ChessEngine getPosition() {
        return position;
    }

    public final void enableInput() {
        inputEnabled = true;
        inputBlocked = false;
    }

    public final boolean isInputEnabled() {
        return inputEnabled && !inputBlocked;
    }

    public final void setStatus(int status) {
        this.status = status;
        callback.showGameOver(this.status);
    }

    /**
     * True unless the engine plays red; it is passed to showSelection.
     */
    private boolean isRedSide() {
        return !position.computerRed;
    }

    /**
     * Handles a click on a board square given as column and row.
     */
    public final boolean onBoardClick(Point point) {
        // Ignored taps still return true; false means an illegal first pick or a rejected move.
        // This mirrors onSingleTapUp and also reports the selection to MainActivity.
        if (!thinking && isInputEnabled() && !isEngineTurn()) {
            int pieceType = position.pieceTypeAt(point.x, point.y, flipped);
            if (selectedPoint != null) {
                int selectedType = position.pieceTypeAt(selectedPoint.x, selectedPoint.y, flipped);
                // Tapping another piece of the selected piece's side moves the selection. sameSide
                // is false for an empty square (-1), so that tap attempts a move.
                if (selectedType >= 0 && sameSide(selectedType, pieceType)) {
                    selectedPoint = point;
                    MainActivity.showSelection(point, isRedSide());
                    callback.playSound(1);
                } else {
                    if (tryMove(selectedPoint, point) < 0) {
                        return false;
                    }

                    MainActivity.showSelection(point, isRedSide());
                }
            } else {
                // With nothing selected, only a piece of the side to move can be picked; empty
                // squares and the other side are rejected.
                if (pieceType < 0 || isRedPiece(pieceType) && !position.isRedTurn() || isBlackPiece(pieceType) && position.isRedTurn()) {
                    Logs.d("BoardController", "smart board click illegal color chess or empty grid");
                    return false;
                }

                Logs.d("BoardController", "click " + point.toString());
                selectedPoint = point;
                MainActivity.showSelection(point, isRedSide());
                callback.playSound(1);
            }

            refreshBoard();
        }

        return true;
    }

    /**
     * Call unregisterScreenReceiver only after this, since Context.unregisterReceiver throws for a
     * receiver that is not registered.
     */
    public final void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(screenReceiver, filter);
    }

    public final void unregisterScreenReceiver() {
        context.unregisterReceiver(screenReceiver);
    }

    static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }

    }

    /**
     * Red types are 0–6 and black 7–13; any other value, such as -1 for empty, belongs to neither
     * side.
     */
    private static boolean isRedPiece(int piece) {
        return piece >= 0 && piece <= 6;
    }

    private static boolean isBlackPiece(int piece) {
        return piece >= 7 && piece <= 13;
    }

    private static boolean sameSide(int a, int b) {
        return isRedPiece(a) && isRedPiece(b) || isBlackPiece(a) && isBlackPiece(b);
    }

    /**
     * A move shown but not yet played. movingPiece is drawn at toPoint, and owner supplies
     * flipPoint when the board flips.
     */
    private final class PendingMove {
        Point fromPoint;
        Point toPoint;
        int movingPiece;
        BoardController owner;
    }

    /**
     * Tracks the screen state for DRAW_MOVE. When the screen turns off, an animation in progress
     * is cut short and the move is completed at once.
     */
    private final class ScreenReceiver extends BroadcastReceiver {
        private ScreenReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                screenOff = false;
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                screenOff = true;
                ImageView animationView = boardView.getAnimationView();
                // The animation is cut short while the screen is off, and the visibility check
                // here and in onAnimationEnd makes finishMove run only once.
                if (animationView.getVisibility() == View.VISIBLE) {
                    animationView.setVisibility(View.GONE);
                    finishMove();
                }
            }

        }
    }

    /**
     * Runs on drawThread, so composing a frame and locking the surface never block the UI thread.
     */
    private final class DrawHandler extends Handler {
        public DrawHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                case DRAW_IDLE:
                    // While animating, the frame is left as DRAW_MOVE drew it and only posted
                    // again.
                    if (!animating) {
                        Canvas canvas = new Canvas(boardBitmap);
                        canvas.drawBitmap(backgroundBitmap, 0.0F, 0.0F, copyPaint);
                        drawCoordinates(canvas);
                        // Statuses 2 and 6 show the red king fallen, 1 and 7 the black one
                        boolean redKingDown = status == 2 || status == 6;
                        boolean blackKingDown = status == 1 || status == 7;
                        Point fromPoint;
                        Point toPoint;
                        // A pending move's squares take over the highlight from the last move.
                        if (pendingMove != null) {
                            fromPoint = pendingMove.fromPoint;
                            toPoint = pendingMove.toPoint;
                        } else {
                            fromPoint = lastFromPoint;
                            toPoint = lastToPoint;
                        }
                        for (int row = 0; row < 10; ++row) {
                            for (int col = 0; col < 9; ++col) {
                                int piece = position.pieceTypeAt(col, row, flipped);
                                if (redKingDown && piece == 0) {
                                    piece = 14;
                                } else if (blackKingDown && piece == 7) {
                                    piece = 15;
                                }

                                // A pending move shows its piece half transparent on the target square
                                if (pendingMove != null && col == toPoint.x && row == toPoint.y) {
                                    piece = pendingMove.movingPiece;
                                    piecePaint.setAlpha(160);
                                } else {
                                    piecePaint.setAlpha(255);
                                }

                                // No bitmap is stored for -1 (empty), so nothing is drawn; the
                                // from-square frame below is outside this check and still shows on
                                // an empty square.
                                Bitmap pieceBitmap = pieceBitmaps.get(piece);
                                if (pieceBitmap != null) {
                                    canvas.drawBitmap(pieceBitmap, columnX[col], rowY[row], piecePaint);
                                    if (selectedPoint != null && col == selectedPoint.x && row == selectedPoint.y) {
                                        canvas.drawBitmap(selectBitmap, columnX[col] - 2.0F, rowY[row] - 2.0F, highlightPaint);
                                    }

                                    if (toPoint != null && col == toPoint.x && row == toPoint.y) {
                                        canvas.drawBitmap(selectBitmap, columnX[col] - 2.0F, rowY[row] - 2.0F, highlightPaint);
                                    }
                                }

                                if (fromPoint != null && col == fromPoint.x && row == fromPoint.y) {
                                    canvas.drawBitmap(selectBitmap, columnX[col] - 2.0F, rowY[row] - 2.0F, highlightPaint);
                                }
                            }
                        }
                    }

                    // Posted in both cases, so a redraw during animation still refreshes the
                    // surface.
                    postBoardToSurface();
                    break;
                case STOP_THINK:
                    // The timer may fire after the reply has already come; "stop" is sent only
                    // while the engine is still to move.
                    if (isEngineTurn()) {
                        engine.sendCommand("stop\n");
                    }
                    break;
                case DRAW_MOVE: {
                    // Composes the board with the moved piece left out of its target, then slides
                    // a copy of it from the source to the target in the overlay ImageView.
                    Point movedFrom = lastFromPoint;
                    Point movedTo = lastToPoint;
                    if (movedFrom != null && movedTo != null) {
                        Bitmap movingBitmap = null;
                        Canvas canvas = new Canvas(boardBitmap);
                        canvas.drawBitmap(backgroundBitmap, 0.0F, 0.0F, copyPaint);
                        drawCoordinates(canvas);

                        for (int row = 0; row < 10; ++row) {
                            for (int col = 0; col < 9; ++col) {
                                int piece = position.pieceTypeAt(col, row, flipped);
                                piecePaint.setAlpha(255);
                                Bitmap pieceBitmap = pieceBitmaps.get(piece);
                                if (pieceBitmap != null) {
                                    // The moved piece is animated separately; a captured piece stays under it meanwhile
                                    if (col == movedTo.x && row == movedTo.y) {
                                        // The captured piece stays visible on the target until the
                                        // sliding piece covers it and finishMove redraws.
                                        if (capturedPiece > 0) {
                                            canvas.drawBitmap(pieceBitmaps.get(capturedPiece), columnX[col], rowY[row], piecePaint);
                                        }
                                        movingBitmap = pieceBitmap;
                                    } else {
                                        canvas.drawBitmap(pieceBitmap, columnX[col], rowY[row], piecePaint);
                                    }
                                }
                                if (col == movedFrom.x && row == movedFrom.y) {
                                    canvas.drawBitmap(selectBitmap, columnX[col] - 2.0F, rowY[row] - 2.0F, highlightPaint);
                                }
                            }
                        }

                        final ImageView animationView = boardView.getAnimationView();
                        // When there is no piece bitmap on the target or no overlay view, the move
                        // completes without animation.
                        if (movingBitmap != null && animationView != null) {
                            postBoardToSurface();
                            callback.speakMove();
                            // With the screen off, the animation is skipped and the move completes
                            // on the draw thread.
                            if (screenOff) {
                                finishMove();
                            } else {
                                final Bitmap animatedBitmap = movingBitmap;
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        animationView.setVisibility(View.VISIBLE);
                                        // TranslateAnimation takes from-x, to-x, from-y and to-y,
                                        // here the slot pixels of the two squares, over 300 ms.
                                        Animation animation = new TranslateAnimation(BoardController.this.columnX[lastFromPoint.x], BoardController.this.columnX[lastToPoint.x], BoardController.this.rowY[lastFromPoint.y], BoardController.this.rowY[lastToPoint.y]);
                                        animation.setDuration(300L);
                                        animation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public final void onAnimationStart(Animation animation) {
                                            }

                                            @Override
                                            public final void onAnimationEnd(Animation animation) {
                                                // The visibility check pairs with ScreenReceiver, so
                                                // whichever hides the view first is the only one to
                                                // call finishMove.
                                                if (animationView.getVisibility() == View.VISIBLE) {
                                                    animationView.setVisibility(View.GONE);
                                                    finishMove();
                                                }

                                            }

                                            @Override
                                            public final void onAnimationRepeat(Animation animation) {
                                            }
                                        });
                                        animationView.setImageBitmap(animatedBitmap);
                                        animationView.startAnimation(animation);
                                    }
                                });
                            }
                        } else {
                            finishMove();
                        }
                    } else {
                        finishMove();
                    }
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * Turns touches into square picks and moves. Long press does nothing.
     */
    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private GestureListener() {
        }

        @Override
        public final boolean onDown(MotionEvent event) {
            // Returns true on both paths, since onScroll always returns true.
            return !thinking && isInputEnabled() ? this.onScroll(null, event, 0.0F, 0.0F) : true;
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent event) {
            boolean handled;
            if (!thinking && isInputEnabled() && !isEngineTurn()) {
                // The event position is made relative to the board view before mapping to squares.
                float touchX = event.getX() - boardView.getX();
                float touchY = event.getY() - boardView.getY();
                // Adding half a square rounds to the nearest grid line. With spacing 114 and left
                // 64, x 240 gives (240 − 64 + 57) / 114 = 2.04, so column 2. The int cast
                // truncates toward zero, so slightly negative sums also give 0.
                int col = (int) ((touchX - boardRect.left + squareWidth / 2.0F) / squareWidth);
                int row = (int) ((touchY - boardRect.top + squareHeight / 2.0F) / squareHeight);
                // Only negative results are rejected here.
                Point point = col >= 0 && row >= 0 ? new Point(col, row) : null;
                if (point == null) {
                    handled = false;
                } else {
                    int pieceType = position.pieceTypeAt(point.x, point.y, flipped);
                    if (selectedPoint != null) {
                        int selectedType = position.pieceTypeAt(selectedPoint.x, selectedPoint.y, flipped);
                        if (selectedType >= 0 && sameSide(selectedType, pieceType)) {
                            selectedPoint = point;
                            callback.playSound(1);
                        } else if (tryMove(selectedPoint, point) < 0) {
                            return false;
                        }
                    } else {
                        if (pieceType < 0 || isRedPiece(pieceType) && !position.isRedTurn() || isBlackPiece(pieceType) && position.isRedTurn()) {
                            Logs.d("BoardController", "click illegal color chess or empty grid");
                            return false;
                        }

                        Logs.d("BoardController", "click " + point.toString());
                        selectedPoint = point;
                        callback.playSound(1);
                    }

                    refreshBoard();
                    return true;
                }
            } else {
                handled = true;
            }

            return handled;
        }

        @Override
        public final void onLongPress(MotionEvent event) {
        }

        @Override
        public final boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
            return true;
        }
    }
}
