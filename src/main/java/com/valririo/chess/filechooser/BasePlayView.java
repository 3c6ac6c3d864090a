package com.valririo.chess.filechooser;

import android.support.v4.app.FragmentActivity;

import com.valririo.chess.ChessPlayerView;
import com.valririo.chess.game.MoveNode;

/**
 * Base for game-viewing screens. It keeps the highest move index reached and steps between moves
 * whose fen text is non-empty.
 */
public abstract class BasePlayView extends ChessPlayerView {
	protected boolean readOnly = false;
	protected boolean ready = false;
	protected boolean moveFailed = false;
	protected int furthestMove; // 保留最大值
	
	public BasePlayView(FragmentActivity activity) {
		super(activity, 4);
		readOnly = false;
		boardController.readOnly = readOnly;
		boardController.enabled = true;
		boardController.level = 5;
		ready = true;
	}

    protected void setReadOnly(boolean flag) {
        readOnly = flag;
        boardController.readOnly = readOnly;
        
    }
    
	@Override
	protected void loadBoard() {
		// furthestMove only grows. Stepping back never lowers it.
		if (engine.game.index > furthestMove) {
			furthestMove = engine.game.index;
		}
		speakQipuMove();
	}
	
	protected final void goForward(int steps) {
		boardController.sendMode(steps); moveFailed = false;
	}
	
	protected final void goBack(int steps) {
		boardController.sendAck(steps); moveFailed = false;
	}

	protected final void gotoPrevComment() {
		MoveNode current = engine.game.current;
		int index = engine.game.index;
		if (current == null || current == engine.game.root) {
			return;
		}
		// Walk up the parents, counting the index down, until a node has non-empty fen text.
		do { 
			current = current.parent;
			index--;
		} while(current != null && current.fen.isEmpty());
		// Passing the root without a match lands on index 0.
		if (current == null) {
			index = 0;
		}
		engine.goToMove(index);
		boardController.sendScBytes();
	}

	protected final void gotoNextComment() {
		MoveNode current = engine.game.current;
		int index = engine.game.index;
		if (current == null || !current.hasChildren()) {
			return;
		}
		// Follows only the first child at each step, so variations are never entered.
		do { 
			current = current.firstChild();
			index++;
		} while(current != null && current.fen.isEmpty());
		// Running past the last node lands on lastIndex.
		if (current == null) {
			index = engine.game.lastIndex;
		}
		engine.goToMove(index);
		boardController.sendScBytes();
	}
	
}
