/*
 * Base for views that replay a game tree. It keeps a read-only flag mirrored into the board
 * controller's inputBlocked, records the deepest move depth seen, and offers move stepping and
 * jumps between commented moves. loadBoard raises furthestMove before calling speakQipuMove. Each
 * comment jump walks the tree from the current node, then calls engine.navigateTo with the depth
 * it found, followed by boardController.updateFromMove.
 */
package com.valririo.chess.filechooser;

import android.support.v4.app.FragmentActivity;

import com.valririo.chess.ChessPlayerView;
import com.valririo.chess.game.MoveNode;

public abstract class BasePlayView extends ChessPlayerView {
	protected boolean readOnly = false;
	protected boolean ready = false;
	protected boolean moveFailed = false;
	protected int furthestMove; // 保留最大值
	
	public BasePlayView(FragmentActivity activity) {
		super(activity, 4);
		readOnly = false;
		boardController.inputBlocked = readOnly;
		boardController.inputEnabled = true;
		boardController.searchDepth = 5;
		ready = true;
	}

    /**
     * inputBlocked must always match readOnly, so change the flag only through this method.
     */
    protected void setReadOnly(boolean flag) {
        readOnly = flag;
        boardController.inputBlocked = readOnly;
        
    }
    
	@Override
	public void loadBoard() {
		if (engine.gameTree.depth > furthestMove) {
			furthestMove = engine.gameTree.depth;
		}
		speakQipuMove();
	}
	
	protected final void goForward(int steps) {
		// Every step clears moveFailed, so an earlier failed move no longer changes what
		// subclasses display.
		boardController.goForward(steps); moveFailed = false;
	}
	
	protected final void goBack(int steps) {
		boardController.goBackward(steps); moveFailed = false;
	}

	/**
	 * Walks up through parents, lowering the depth, until it finds a node with non-empty fen. For
	 * example, from depth 5 with the nearest such node at depth 2 it navigates to 2. If it runs
	 * past the root without a match, it goes to depth 0.
	 */
	protected final void gotoPrevComment() {
		MoveNode current = engine.gameTree.current;
		int index = engine.gameTree.depth;
		if (current == null || current == engine.gameTree.root) {
			return;
		}
		do { 
			current = current.parent;
			index--;
		} while(current != null && current.fen.isEmpty());
		if (current == null) {
			index = 0;
		}
		engine.navigateTo(index);
		boardController.updateFromMove();
	}

	protected final void gotoNextComment() {
		MoveNode current = engine.gameTree.current;
		int index = engine.gameTree.depth;
		if (current == null || !current.hasChildren()) {
			return;
		}
		// Follows the line navigateTo follows (each node's chosen child, next()).
		do { 
			current = current.next();
			index++;
		} while(current != null && current.fen.isEmpty());
		// Running past the last node lands on the line's last move.
		if (current == null) {
			index = engine.gameTree.lastDepth();
		}
		engine.navigateTo(index);
		boardController.updateFromMove();
	}
	
}
