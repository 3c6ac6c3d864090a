/*
 * Holds a Xiangqi position on a 16×16 board array, with a reverse index from each piece code to
 * its square, and keeps both in step with a MoveTree whose nodes made by doMove store the move
 * int, its Chinese notation and the FEN after it. Moves travel as ints packing source, destination
 * and captured piece code. isLegalMove checks shape with isPseudoLegal, applies the move through
 * doMove, and undoes it if the mover is left in check or the kings face each other. doMove charges
 * time to GameClock and builds notation through toIccsCode, toDisplayCode and displayString before
 * touching the board. Positions come from FEN text via loadFen, from tree nodes via navigateTo, or
 * from game files through PgnFile.
 */
package com.valririo.chess.game;

import android.graphics.Point;

import com.valririo.chess.gamefile.PgnFile;
import com.valririo.chess.util.FileBrowser;
import com.valririo.util.Logs;

import java.io.File;

public final class ChessEngine {
	/**
	 * Indexed by square (y << 4) + x; the playing area is x 3..11 and y 3..12, with red's back row
	 * at y 12 and black's at y 3. Each cell holds a piece code 16..47 or 0 for empty.
	 */
	public int[] board = new int[256];
	/**
	 * Reverse index of board by piece code: 16..31 are red and 32..47 black, laid out by parseFen
	 * from each side's base as king, two advisors, two bishops, two knights, two rooks, two
	 * cannons and five pawns; 0 means captured or unplaced.
	 */
	public int[] pieceSquares = new int[48];// 位置
	
	/**
	 * Rewritten by mirrorBoard after every board change; pieceAt reads it when the view is
	 * flipped.
	 */
	private int[] mirroredBoard = new int[256];// 设置棋盘上对称，实现如果是转盘后红黑方棋技兼容相同的代码
	/**
	 * false while red is to move; notationFile, digitName and toDisplayCode read it, so it must
	 * match the position before notation is built.
	 */
	private boolean blackToMove = false;
	
	/**
	 * Set only by isCheckmate from sideInCheck, and cleared by reset.
	 */
	public boolean inCheck = false; // 将军
	
	/**
	 * Move history: doMove hangs one node per move under the current node and undoMove drops it
	 * again, with depth counting plies from the root.
	 */
	public MoveTree gameTree = new MoveTree("");
	public PgnFile pgnFile = null;
	
	public GameClock clock; ///< 走棋时钟

	/**
	 * Free text per side held by setComment and returned by getSideComment; nothing else in this
	 * class reads these two fields.
	 */
	private String redComment = null;
	private String blackComment = null;
	/**
	 * Set by setFlags; not read within this class.
	 */
	public boolean computerRed;
	public boolean computerBlack;
	private boolean probing; // a move tried by isLegalMove charges no clock time
	/**
	 * The board is cleared before PgnFile receives this engine, and each engine gets its own
	 * GameClock.
	 */
	public ChessEngine() {
		clearBoard();
		pgnFile = new PgnFile(this);
		clock = new GameClock();
	}

	/**
	 * Order matters: reset empties board and tree, parseFen fills board and side, the tree is
	 * reloaded from the same FEN, and the mirror is rebuilt last because it copies board.
	 */
	public final void loadFen(String fen) {
		reset();
		parseFen(fen);
		gameTree.load(fen);
		mirrorBoard();
	}
	
	/**
	 * ply is a target ply from the root: the tree walks up by parent or down by next() until
	 * depth equals it, clamped to 0..gameTree.lastDepth(). E.g. at depth 5, navigateTo(2) steps up three
	 * times.
	 */
	public final void navigateTo(int ply) {
		int offset = gameTree.depth - ply;
		if (offset > 0) {
			MoveTree tree = gameTree;
			// Clamp so the walk stops at the root; e.g. depth 2 and ply -4 gives offset 6, cut
			// down to 2.
			if (offset > tree.depth)
				offset = tree.depth;
			for (; offset > 0; offset--) {
				tree.current = tree.current.parent;
				tree.depth--;
			}
		} else {
			MoveTree tree = gameTree;
			int steps = -offset;
			// Walking down goes through next() for at most lastDepth - depth plies.
			if (steps > tree.lastDepth() - tree.depth)
				steps = tree.lastDepth() - tree.depth;
			for (; steps > 0; steps--) {
				tree.current = tree.current.next();
				tree.depth++;
			}
		}
		// If no node was reached, board and side are left as they were.
		if (gameTree.current == null) {
			Logs.e("Engine", "current node is null, something must be wrong!");
			return;
		}
		// The position is rebuilt from the node's FEN text instead of by replaying moves, and
		// parseFen also sets the side to move from it.
		String fen = gameTree.current.comment;
		this.clearBoard();
		parseFen(fen);
		Logs.i("Engine", "get_snapshot() cur gameTree:" + gameTree.current.comment);
		mirrorBoard();
	}

	/**
	 * Returns the notation doMove stored on the current node.
	 */
	public final String getCurrentMove() {  //获得当前走法(显示形式)
		return gameTree.current.notation;
	}

	/**
	 * Walks rows 3..12 (black's side first) and columns 3..11, writing each run of empty squares
	 * as one digit and each piece as a letter of "KABNRCPkabnrcp"; e.g. a row holding only a red
	 * rook on column 3 gives "R8". Only placement and side are written, with no move counters.
	 */
	public final String toFen() {
		int emptyCount, piece;
		String fen = "";
		for (int y = 3; y <= 12; ++y) {
			emptyCount = 0;
			for (int x = 3; x <= 11; ++x) {
				piece = board[(y << 4) + x];
				if (piece != 0) {
					if (emptyCount > 0) {
						fen += (char) ('0' + emptyCount);
						emptyCount = 0;
					}
					fen += "KABNRCPkabnrcp".charAt(pieceTypeOf(piece));
				} else {
					++emptyCount;
				}
			}
			if (emptyCount > 0) {
				fen += (char) ('0' + emptyCount);
			}
			fen += "/";
		}
		// The final '/' becomes the space before the side letter, 'w' for red and 'b' for black.
		fen = fen.substring(0, fen.length() - 1) + " ";
		fen = fen + (blackToMove ? 'b' : 'w');
		return fen;
	}

	/**
	 * Keeps board and pieceSquares in step for one piece; the piece's old square, if any, is not
	 * cleared.
	 */
	private void placePiece(int position, int pieceCode) {
		board[position] = pieceCode;
		pieceSquares[pieceCode] = position;
	}

	/**
	 * Maps a FEN letter to an index into "KABNRCPkabnrcp" (0..6 red, 7..13 black); G, E and H are
	 * accepted as alternates for advisor, bishop and knight, and any other letter returns 14,
	 * which parseFen rejects.
	 */
	private static int charToPieceType(int letter) {
		int pieceType = 14;
		switch (letter) {
		case 'K':
			pieceType = 0;
			break;
		case 'A':
		case 'G':
			pieceType = 1;
			break;
		case 'B':
		case 'E':
			pieceType = 2;
			break;
		case 'H':
		case 'N':
			pieceType = 3;
			break;
		case 'R':
			pieceType = 4;
			break;
		case 'C':
			pieceType = 5;
			break;
		case 'P':
			pieceType = 6;
			break;
		case 'k':
			pieceType = 7;
			break;
		case 'g':
		case 'a':
			pieceType = 8;
			break;
		case 'e':
		case 'b':
			pieceType = 9;
			break;
		case 'n':
		case 'h':
			pieceType = 10;
			break;
		case 'r':
			pieceType = 11;
			break;
		case 'c':
			pieceType = 12;
			break;
		case 'p':
			pieceType = 13;
			break;
		default:
			break;
		}
		return pieceType;
	}

	/**
	 * Columns 3..11 give 'a'..'i' since 3 + 94 is 'a'; square 0 of a captured piece gives '^'.
	 */
	private static char columnChar(int position) {	// 位置到列标字母
		return (char) ((position & 0xf) + 94);
	}

	/**
	 * Row 12, red's back row, gives '0' and row 3 gives '9'; rows outside 3..12 give '\0'.
	 */
	private static char rowChar(int standardPosition) {		// 位置到行标（按红方角度）
		char a = '\0';
		switch ((standardPosition & 0xf0) >> 4) {
		case 12:
			a = '0';
			break;
		case 11:
			a = '1';
			break;
		case 10:
			a = '2';
			break;
		case 9:
			a = '3';
			break;
		case 8:
			a = '4';
			break;
		case 7:
			a = '5';
			break;
		case 6:
			a = '6';
			break;
		case 5:
			a = '7';
			break;
		case 4:
			a = '8';
			break;
		case 3:
			a = '9';
			break;
		default:
			break;
		}
		return a;
	}

	/**
	 * Turns an ICCS column letter into a file digit counted from the mover's right: for black 'a'
	 * becomes '1' (letter - 48), for red 'a' becomes '9' and 'i' becomes '1'; for red any other
	 * letter gives '\0'.
	 */
	private char notationFile(int letter) {
		char number = 0;
		if (blackToMove)
			number = (char) (letter - 48);
		else {
			switch (letter) {
			case 'a':
				number = '9';
				break;
			case 'b':
				number = '8';
				break;
			case 'c':
				number = '7';
				break;
			case 'd':
				number = '6';
				break;
			case 'e':
				number = '5';
				break;
			case 'f':
				number = '4';
				break;
			case 'g':
				number = '3';
				break;
			case 'h':
				number = '2';
				break;
			case 'i':
				number = '1';
				break;
			default:
				break;
			}
		}
		return number;
	}

	/**
	 * Screen column 0..8 and row 0..9 of a piece; flipped rotates both axes, e.g. square 0x34
	 * gives (1,0) normally and (7,9) flipped. A captured piece (square 0) gives (-3,-3) unflipped.
	 */
	public final Point squareToPoint(int pieceCode, boolean flipped) {
		int position = pieceSquares[pieceCode];
		Point result = new Point();
		if (flipped) {
			result.x = (11 - (position & 0xf));
			result.y = (12 - (position >> 4));
		} else {
			result.x = ((position & 0xf) - 3);
			result.y = ((position >> 4) - 3);
		}
		return result;
	}

	/**
	 * 16 for red and 32 for black, the king's code and the first code of each side.
	 */
	private static int sideBase(boolean black) {
		return ((black ? 1 : 0) << 4) + 16;
	}

	/**
	 * Codes outside 16..47, including 0 for an empty square, give -1; otherwise the type comes
	 * from BoardTables.pieceTypes.
	 */
	public static int pieceTypeOf(int pieceCode) {
		if(pieceCode < 16 || pieceCode > 47)
			return -1;
		return BoardTables.pieceTypes[pieceCode];
	}
	public final int pieceTypeAt(int x, int y, boolean flipped) {
		return pieceTypeOf(pieceAt(x, y, flipped));
	}

	private static boolean isValidSquare(int position) {
		return BoardTables.inBoard[position] != 0;
	}

	private static boolean isInPalace(int square) {
		return BoardTables.inPalace[square] != 0;
	}

	/**
	 * Flips only the side flag; board and tree stay unchanged.
	 */
	public final void toggleSide() {
		blackToMove = !blackToMove;
	}

	public final boolean isRedTurn() {
		return !blackToMove;
	}

	public final PieceColor currentSide() {
		return (!blackToMove) ? PieceColor.RED : PieceColor.BLACK;
	}

	/**
	 * clearBoard also empties mirroredBoard; the clock and side comments are kept.
	 */
	public final void reset() {
		clearBoard();
		blackToMove = false;
		inCheck = false;
		gameTree.load("");
	}

	/**
	 * Callers must keep x within 0..8 and y within 0..9, as no range check is made here.
	 */
	public final int pieceAt(int x, int y, boolean flipped) {
		int square = x + 3 + (y + 3 << 4);
		int pieceCode;
		if (flipped) {
			pieceCode = mirroredBoard[square];
		}else
			pieceCode = board[square];

		return pieceCode;
	}

	/**
	 * Packs from into bits 0–7, to into 8–15 and whatever now stands on to into 16–23; e.g. 0xC4
	 * to an empty 0xA4 gives 0xA4C4, and with black code 35 there 0x23A4C4. It reads board, so it
	 * must run before the move is applied.
	 */
	public final int encodeMove(int from, int to) {
		return from + (to << 8) + (board[to] << 16);
	}

	/**
	 * Same mapping squareToPoint inverts; the flipped form uses 11 - x and 12 - y, matching the
	 * rotation done by mirrorBoard.
	 */
	public static int squareIndex(int x, int y, boolean flipped) {
		return (flipped) ? (11 - x + (12 - y << 4)) : (x + 3 + (y + 3 << 4));
	}

	/**
	 * Destination square from bits 8–15.
	 */
	public static int toSquare(int move) {
		return (move >> 8) & 0xff;
	}

	/**
	 * Turns the squares of a move into four ICCS characters packed by packIccs, ignoring the
	 * capture bits; e.g. 0xA4C4 (row 12 column 4 to row 10 column 4) gives "b0b2".
	 */
	public static int toIccsCode(int move) {
		int from_square = move & 0xff;
		int to_square = toSquare(move);
		char[] word = new char[4];
		word[0] = columnChar(from_square);
		word[1] = rowChar(from_square);
		word[2] = columnChar(to_square);
		word[3] = rowChar(to_square);
		Logs.i("Engine", String.format("%c%c%c%c", word[0], word[1], word[2], word[3]));
		return packIccs(word);
	}

	/**
	 * Reverses toIccsCode: '0' maps back to row 12 and 'a' to column 3, the capture bits come from
	 * the current board through encodeMove, and an off-board square gives 0.
	 */
	public final int fromIccsCode(int iccsCode) {
		char[] b = unpackIccs(iccsCode);
		int from_x = (b[0] - 'a') + 3;
		int from_y = '9' - b[1] + 3;
		int to_x = (b[2] - 'a') + 3;
		int to_y = '9' - b[3] + 3;
		int src = (from_x) + (from_y << 4);
		int dst = (to_x) + (to_y << 4);
		return (isValidSquare(src) && isValidSquare(dst)) ? encodeMove(src, dst) : 0;
	}

	/**
	 * Builds the four-character display word (piece letter, source file or position marker, action
	 * '+', '-' or '.', then target file or step count) from the piece now on the source square, so
	 * it must run before the move is applied. An empty source square gives 0.
	 */
	public final int toDisplayCode(int iccsCode) {
		char[] word = new char[4];
		char[] b = unpackIccs(iccsCode);
		int src = fromIccsCode(iccsCode) & 0xff;
		int piece_type = pieceTypeOf(board[src]);
		if (piece_type < 0)
			return 0;
		word[0] = "KABNRCPkabnrcp".charAt(piece_type);
		// Code base of the mover, used to find its paired knights (+5, +6), rooks (+7, +8) and
		// cannons (+9, +10).
		int pb = sideBase(blackToMove);
		switch (piece_type) {
		case 0:
		case 7:
			word[1] = notationFile(b[0]);
			// King: a sideways move gives '.' and the target file; otherwise one step, '+' for red
			// when the row letter grows, e.g. red "e0e1" becomes "K5+1".
			if(b[1] == b[3]){
				word[2] = '.';
				word[3] = notationFile(b[2]);
			}else if ((b[1] <= b[3])) {
				if (blackToMove) {
					word[2] = '-';
				}
				else {
					word[2] = '+';
				}
				word[3] = '1';
			}else {
				if (blackToMove) {
					word[2] = '+';
				}
				else {
					word[2] = '-';
				}
				word[3] = '1';
			}
			break;
		case 1:
		case 8:
		case 2:
		case 9:
			// Advisors and bishops always change row, so the action is '+' or '-' and the last
			// character is the target file.
			word[1] = notationFile(b[0]);
			if (b[1] > b[3]) {
				if (!blackToMove) {
					word[2] = '-';
				} else {
					word[2] = '+';
				}
			} else {
				if (blackToMove) {
					word[2] = '-';
				} else {
					word[2] = '+';
				}
			}
			word[3] = notationFile(b[2]);
			break;
		case 3:
		case 10:
			// When both knights share a column, the moving one is marked 'a' (front) or 'b' (back)
			// from the mover's side instead of a file; for red a larger row letter lies nearer
			// black, so the knight with the larger row is the front one.
			if (columnChar(pieceSquares[pb + 5]) == columnChar(pieceSquares[pb + 6])) {
				char a = rowChar(pieceSquares[pb + 5]);
				char b_char = rowChar(pieceSquares[pb + 6]);
				if (a > b_char) {
					if (a == b[1]) {
						if (blackToMove) {
							word[1] = 'b';
						} else {
							word[1] = 'a';
						}
					} else {
						if (!blackToMove) {
							word[1] = 'b';
						} else {
							word[1] = 'a';
						}
					}
				} else {
					if (a == b[1]) {
						if (!blackToMove) {
							word[1] = 'b';
						} else {
							word[1] = 'a';
						}
					} else {
						if (blackToMove) {
							word[1] = 'b';
						} else {
							word[1] = 'a';
						}
					}
				}
			} else {
				word[1] = notationFile(b[0]);
			}
			if (b[1] > b[3]) {
				if (!blackToMove) {
					word[2] = '-';
				} else {
					word[2] = '+';
				}
			} else {
				if (blackToMove) {
					word[2] = '-';
				} else {
					word[2] = '+';
				}
			}
			word[3] = notationFile(b[2]);
			break;
		case 4:
		case 11:
			// Same front/back choice as for knights, here for the two rooks.
			if (columnChar(pieceSquares[pb + 7]) == columnChar(pieceSquares[pb + 8])) {
				char a = rowChar(pieceSquares[pb + 7]);
				char b_char = rowChar(pieceSquares[pb + 8]);
				if (a > b_char) {
					if (a == b[1]) {
						if (blackToMove) {
							word[1] = 'b';
						} else {
							word[1] = 'a';
						}
					} else {
						if (!blackToMove) {
							word[1] = 'b';
						} else {
							word[1] = 'a';
						}
					}
				} else {
					if (a == b[1]) {
						if (!blackToMove) {
							word[1] = 'b';
						} else {
							word[1] = 'a';
						}
					} else {
						if (blackToMove) {
							word[1] = 'b';
						} else {
							word[1] = 'a';
						}
					}
				}
			} else {
				word[1] = notationFile(b[0]);
			}
			// A rook move along its row gives '.' and the target file; otherwise the last
			// character is the row distance, e.g. red "a0a3" becomes "R9+3".
			if (b[1] == b[3]) {
				word[2] = '.';
				word[3] = notationFile(b[2]);
			} else if (b[1] > b[3]) {
				if (blackToMove) {
					word[2] = '+';
				} else {
					word[2] = '-';
				}
				word[3] = (char) (b[1] - b[3] + 48);
			} else {
				if (blackToMove) {
					word[2] = '-';
				} else {
					word[2] = '+';
				}
				word[3] = (char) (b[3] - b[1] + 48);
			}
			break;
		case 5:
		case 12:
			// Same front/back choice, here for the two cannons.
			if (columnChar(pieceSquares[pb + 9]) == columnChar(pieceSquares[pb + 10])) {
				char a = rowChar(pieceSquares[pb + 9]);
				char b_char = rowChar(pieceSquares[pb + 10]);
				if (a > b_char) {
					if (a == b[1]) {
						if (blackToMove) {
							word[1] = 'b';
						} else {
							word[1] = 'a';
						}
					} else {
						if (!blackToMove) {
							word[1] = 'b';
						} else {
							word[1] = 'a';
						}
					}
				} else {
					if (a == b[1]) {
						if (!blackToMove) {
							word[1] = 'b';
						} else {
							word[1] = 'a';
						}
					} else {
						if (blackToMove) {
							word[1] = 'b';
						} else {
							word[1] = 'a';
						}
					}
				}
			} else {
				word[1] = notationFile(b[0]);
			}
			if (b[1] == b[3]) {
				word[2] = '.';
				word[3] = notationFile(b[2]);
			} else if (b[1] > b[3]) {
				if (blackToMove) {
					word[2] = '+';
				} else {
					word[2] = '-';
				}
				word[3] = (char) (b[1] - b[3] + 48);
			} else {
				if (blackToMove) {
					word[2] = '-';
				} else {
					word[2] = '+';
				}
				word[3] = (char) (b[3] - b[1] + 48);
			}
			break;
		case 6:
		case 13:
			{
				// The source file is kept unless several of the mover's pawns share that file, in
				// which case a marker replaces it below.
				word[1] = notationFile(b[0]);
				int sideOffset = 0;
				if (blackToMove) {
					sideOffset = 16;
				} else {
					sideOffset = 0;
				}
				int pawnFiles[] = new int[5];
				int pawnRanks[] = new int[5];
				for (int i = 0; i < 5; i++) {
					// Codes 27–31 are red pawns, 43–47 black; a captured pawn's square 0 gives
					// column '^', which matches no file and gives a negative index that the pawnsPerFile
					// count skips.
					pawnFiles[i] = columnChar(pieceSquares[i + 27 + sideOffset]);
					pawnRanks[i] = rowChar(pieceSquares[i + 27 + sideOffset]);
				}
				int pawnsOnFile = 0;
				for (int i = 0; i < 5; i++) {
					Logs.i("Engine", String.format("iccs_word[0]=%c , a_x[%d] = %c", b[0], i, pawnFiles[i]));
					if (pawnFiles[i] == b[0])
						pawnsOnFile++;
				}
				// Every file holding two or more pawns is taken from the mover's right, and each
				// group is ordered front to back, so doubledPawns lists all doubled pawns in one order.
				if (pawnsOnFile > 1) {
					// pawnsPerFile counts pawns per column 'a'..'i', and doubledPawns holds
					// indices 0..4 into pawnFiles, with 10 marking an unused slot.
					int pawnsPerFile[] = new int[9];
					int doubledPawns[] = new int[5];
					for (int i = 0; i < 5; i++)
						doubledPawns[i] = 10;
					for (int i = 0; i < 5; i++) {
						int file = pawnFiles[i] - 'a';
						if (file >= 0) {
							pawnsPerFile[file]++;
							Logs.i("Engine", String.format("ax[%d]=%c x_rand[%d]=%d", i, pawnFiles[i], file, pawnsPerFile[file]));
						}
					}
					// pawns collected so far, and how many of them are already ordered
					int pawnCount = 0;
					int sorted = 0;
					if (!blackToMove) {
						for (int i = 8; i >= 0; i--) {
							Logs.i("Engine", String.format("x_rand[%d]=%d", i, pawnsPerFile[i]));
							if (pawnsPerFile[i] > 1) {
								for (int j = 0; j < 5; j++) {
									Logs.i("Engine", ("i = " + i));
									if (i == pawnFiles[j] - 'a') {
										doubledPawns[pawnCount] = j;
										pawnCount++;
									}
								}
								Logs.i("Engine", ("此纵线有两兵以上n=" + pawnCount));
								// Bubble sort runs only over the slice added for this file (sorted
								// to pawnCount - 1); then sorted jumps to pawnCount, so at the end
								// it equals the total number of doubled pawns.
								for (; sorted < pawnCount - 1; sorted++) {
									for (int j = pawnCount - 2; j >= sorted; j--) {
										if (pawnRanks[doubledPawns[j]] < pawnRanks[doubledPawns[j + 1]]) {
											int temp = doubledPawns[j];
											doubledPawns[j] = doubledPawns[j + 1];
											doubledPawns[j + 1] = temp;
										}
									}
								}
								sorted = pawnCount;
							}
						}
					} else {
						for (int i = 0; i < 9; i++) {
							Logs.i("Engine", String.format("x_rand[%d]=%d\n", i, pawnsPerFile[i]));
							if (pawnsPerFile[i] > 1) {
								Logs.i("Engine", ("此纵线有两兵以上"));
								for (int j = 0; j < 5; j++) {
									Logs.i("Engine", ("i = " + i));
									if (i == pawnFiles[j] - 'a') {
										doubledPawns[pawnCount] = j;
										pawnCount++;
										Logs.i("Engine",
											String.format("xx------p1_line[%d]=%d", pawnCount, doubledPawns[pawnCount - 1]));
									}
								}
								for (; sorted < pawnCount - 1; sorted++) {
									for (int j = pawnCount - 2; j >= sorted; j--) {
										// Black's front pawn has the smaller row letter, so the
										// comparison is reversed.
										if (pawnRanks[doubledPawns[j]] > pawnRanks[doubledPawns[j + 1]]) {
											int temp = doubledPawns[j];
											doubledPawns[j] = doubledPawns[j + 1];
											doubledPawns[j + 1] = temp;
										}
									}
								}
								sorted = pawnCount;
							}
						}
					}
					// The pawn on the source square gets 'c' plus its place in doubledPawns; e.g.
					// the second pawn gets 'd'.
					char marker = 'c';
					for (int i = 0; i < 5; i++) {
						if (doubledPawns[i] < 5) {
							if (pawnFiles[doubledPawns[i]] == b[0] && pawnRanks[doubledPawns[i]] == b[1]) {
								word[1] = marker;
							}
						}
						marker++;
					}
					// With exactly two doubled pawns the markers become 'q' (front) and 'h'
					// (back), with three 'q', 'z' (middle) and 'h'; with four or five the ordinal
					// letters 'c'..'g' stay.
					if (sorted == 2) {
						if (word[1] == 'c') {
							word[1] = 'q';
						} else {
							word[1] = 'h';
						}
					} else if (sorted == 3) {
						if (word[1] == 'c') {
							word[1] = 'q';
						} else if (word[1] == 'd') {
							word[1] = 'z';
						} else {
							word[1] = 'h';
						}
					}
				}
				// A pawn moves one step, so a forward or backward move ends in '1' and a sideways
				// move gives the target file.
				if (b[1] == b[3]) {
					word[2] = '.';
					word[3] = notationFile(b[2]);
				} else if (b[1] > b[3]) {
					if (blackToMove) {
						word[2] = '+';
					} else {
						word[2] = '-';
					}
					word[3] = '1';
				} else {
					if (blackToMove) {
						word[2] = '-';
					} else {
						word[2] = '+';
					}
					word[3] = '1';
				}
			}
			break;
		default:
			return 0;
		}
		Logs.i("Engine", String.format("%c%c%c%c\n", b[0], b[1], b[2], b[3]));
		Logs.i("Engine", String.format("%c%c%c%c\n", word[0], word[1], word[2], word[3]));
		return packIccs(word);

	}
	
	/**
	 * Turns a display word into Chinese text; a marker ('a' and above) in the second character
	 * comes before the piece name, e.g. 前车进三, otherwise the piece name leads, as in 车九进三. A 0 word
	 * gives four "NULL" parts.
	 */
	public final String displayString(int iccsCode) {
		char[] b = unpackIccs(iccsCode);
		String a = "";
		if(b[1] >= 'a'){
			a += digitName(b[1]);
			a += pieceName(b[0]);
			a += actionName(b[2]);
			a += digitName(b[3]);
		} else {
			a += pieceName(b[0]);
			a += digitName(b[1]);
			a += actionName(b[2]);
			a += digitName(b[3]);
		}
		return a;
	}
	
	/**
	 * Red gets Chinese numerals and black Arabic digits for files and counts; for both sides 'a'
	 * and 'q' read 前, 'b' and 'h' 后, 'z' 中 and 'c'..'g' 一..五, and anything else gives "NULL".
	 */
	private String digitName(char digit) {
		Logs.i("Engine", "digit = " + digit);
		if(blackToMove){
			switch (digit) {
			case '1':
				return "1"; 
			case '2':
				return "2"; 
			case '3':
				return "3"; 
			case '4':
				return "4"; 
			case '5':
				return "5"; 
			case '6':
				return "6"; 
			case '7':
				return "7"; 
			case '8':
				return "8"; 
			case '9':
				return "9"; 
			case 'a':
				return "前"; 
			case 'b':
				return "后"; 
			case 'c':
				return "一"; 
			case 'd':
				return "二"; 
			case 'e':
				return "三"; 
			case 'f':
				return "四"; 
			case 'g':
				return "五"; 
			case 'h':
				return "后"; 
			case 'q':
				return "前"; 
			case 'z':
				return "中";
			}
		} else {
			switch (digit) {
			case '1':
				return "一"; 
			case '2':
				return "二"; 
			case '3':
				return "三"; 
			case '4':
				return "四"; 
			case '5':
				return "五"; 
			case '6':
				return "六"; 
			case '7':
				return "七"; 
			case '8':
				return "八"; 
			case '9':
				return "九"; 
			case 'a':
				return "前"; 
			case 'b':
				return "后"; 
			case 'c':
				return "一"; 
			case 'd':
				return "二"; 
			case 'e':
				return "三"; 
			case 'f':
				return "四"; 
			case 'g':
				return "五"; 
			case 'h':
				return "后"; 
			case 'q':
				return "前"; 
			case 'z':
				return "中";
			}
		}
		return "NULL";
	}
	
	/**
	 * Any character other than '+', '-' or '.' gives "NULL".
	 */
	private static String actionName(char action) {
		Logs.i("Engine", "action = " + action);
		String actionName = "NULL";
		switch (action) {
		case '+':
			return "进";
		case '-':
			return "退";
		case '.':
			return "平";
		}
		return actionName;
	}

	/**
	 * Red and black names differ only for king, advisor, bishop and pawn; other characters give
	 * "NULL".
	 */
	private static String pieceName(char code) {
		Logs.i("Engine", "code = " + code);
		String codeName = "NULL";
		switch (code) {
		case 'K':
			return "帅";
		case 'k':
			return "将";
		case 'A':
			return "仕";
		case 'a':
			return "士";
		case 'B':
			return "相";
		case 'b':
			return "象";
		case 'C':
		case 'c':
			return "炮";
		case 'N':
		case 'n':
			return "马";
		case 'R':
		case 'r':
			return "车";
		case 'P':
			return "兵";
		case 'p':
			return "卒";
		}
		return codeName;
	}

	// a legal move is left applied on the board; an illegal one is undone
	public final boolean isLegalMove(int move) {
		boolean result = false;
		if (isPseudoLegal(move)) {
			// Probing runs doMove, which adds a tree node but leaves the clock alone; undoMove
			// restores board, side and tree.
			probing = true;
			doMove(move);
			probing = false;
			// doMove has flipped the side flag, so !blackToMove is the side that just moved, and
			// its king must not be attacked.
			if(inCheckFor(!blackToMove) <= 0){
				boolean flag = false;
				// Codes 16 and 32 are the two kings; when they share a column the squares from
				// just below the black king up to the red king are scanned, and an empty line
				// makes the move illegal, e.g. kings at 0x37 and 0xC7 scan 0x47..0xB7.
				int face1 = pieceSquares[16];
				int face2 = pieceSquares[32];
				if((face1 & 0xf) == (face2 & 0xf)){
					flag = true;
					for(face2 += 16; face2 < face1; face2 += 16){
						if(board[face2] != 0){
							flag = false;
							break;
						}
					}
				}
				if(flag) 
					undoMove(move);
				else
					result = true;
			} else 
				undoMove(move);	
		}
		
		return result;
	}

	/**
	 * Applies the move without testing it against the rules and always returns 0; isLegalMove is
	 * the checked path.
	 */
	public final int doMove(int move) {		
		// Time since the turn began is charged to the side in clock.activePlayer before the move is
		// applied.
		if (clock.started && !probing) {
			GameClock.PlayerState timer = clock.getState(clock.activePlayer);
			timer.elapsed = clock.now() - clock.turnStart + timer.elapsed;
			// Only with a time control that counts moves: once elapsed passes baseMillis the
			// excess carries into a move period, e.g. base 60000 and elapsed 62000 leave 2000; in
			// that period elapsed above the increment sets expired, and after getMovesPerPeriod
			// moves elapsed starts again from 0.
			if (clock.hasTimeControl() && clock.timeControl.hasMoves()) {
				if (!timer.limited && timer.elapsed > clock.timeControl.baseMillis) {
					timer.limited = true;
					timer.elapsed -= clock.timeControl.baseMillis;
					assert clock.getMovesPerPeriod() > 0;
					timer.movesLeft = clock.getMovesPerPeriod();
				}
				if (timer.limited) {
					if (timer.elapsed > clock.getIncrement()) {
						timer.expired = true;
					}
					assert timer.movesLeft > 0;
					timer.movesLeft--;
					if (timer.movesLeft == 0) {
						timer.elapsed = 0L;
						assert clock.getMovesPerPeriod() > 0;
						timer.movesLeft = clock.getMovesPerPeriod();
					}
				}
			}
			// The clock is stopped here; startTurn at the end restarts it for the side now to
			// move.
			clock.activePlayer = true;
			clock.started = false;
			clock.notifyListener();
		}
		
		int src;
		int dst;
		int mv;
		int taken;

		src = move & 0xff;
		dst = toSquare(move);
		mv = move;
		taken = board[dst];
		// mv always carries the captured code even when the caller left those bits empty, so the
		// node's number records the capture.
		if (taken != 0)
			mv = move | taken << 16;
		// Notation must be built now, because toDisplayCode reads the piece on src, pieceSquares
		// and blackToMove, all of which change below.
		String notation = displayString(toDisplayCode(toIccsCode(mv)));
		
		Logs.i("Engine", String.format(" src = %x dst = %x mv = %d\n chessboard[src]= %d, chessboard[dst] = %d, taken = %d\n", src, dst, mv, board[src], board[dst], taken));
		if (taken != 0) {
			Logs.i("Engine", (" " + board[dst] + " taken"));
			// A captured piece's entry becomes 0, so inCheckFor and isCheckmate skip it.
			pieceSquares[taken] = 0;
		}
		board[dst] = board[src];
		board[src] = 0;
		pieceSquares[board[dst]] = dst;

		// The side flips before the FEN is written, so the stored FEN names the side to move next.
		toggleSide();

		MoveTree tree = gameTree;
		// The new node hangs under the current one and depth grows by one ply.
		MoveNode node = new MoveNode(tree.current);
		node.number = mv;
		tree.current = node;
		tree.depth++;
		
		String fen = toFen();
		// The new node gets the post-move FEN through setComment; navigateTo rebuilds the board
		// from a node's comment field.
		gameTree.current.setComment(fen);
		Logs.i("Engine", "do_move() cur gameTree:" + gameTree.current.comment);
		gameTree.current.notation = notation;
		// Mirror refreshed only after board is final.
		mirrorBoard();
		
		// Real moves restart the clock for the side now to move; probe moves from isLegalMove do
		// not.
		if (!probing)
			clock.startTurn(isRedTurn());

		return 0;
	}

	/**
	 * Tests only piece geometry and blocking, not check or facing kings; an empty source square
	 * gives -1 from pieceTypeOf and so false.
	 */
	private boolean isPseudoLegal(int move) {
		int src = move & 0xff;
		int dst = toSquare(move);
		int taken = capturedPiece(move);
		if (!ChessEngine.isValidSquare(dst))
			return false;
		// Bit 0x10 marks red codes 16..31 and bit 0x20 black codes 32..47, so a move onto a piece
		// of the same colour is rejected.
		if (((board[src] & 0x10) > 0) && ((board[dst] & 0x10) > 0))
			return false;		
		if (((board[src] & 0x20) > 0) && ((board[dst] & 0x20) > 0))
			return false;
		int pieceType = ChessEngine.pieceTypeOf(board[src]);
		Logs.i("Engine", "逻辑判断棋子chessboard[src] = " + board[src] + " " + pieceType);
		switch (pieceType) {
		case 0:
			Logs.i("Engine", "帅走");
			// King: one orthogonal step inside the palace; a diagonal with |dx| = 1 and |dy| = 1
			// passes the outer test but fails the inner one.
			if ((ChessEngine.isInPalace(dst))
					&& ((1 == Math.abs((src & 0xf) - (dst & 0xf))) || (1 == Math
							.abs((src >> 4) - (dst >> 4))))) {
				if (((src & 0xf) == (dst & 0xf)) || ((src >> 4) == (dst >> 4)))
					return true;

			}
			break;
		case 1:
		case 8:
			// Advisor: exactly one diagonal step, ending inside the palace.
			if ((ChessEngine.isInPalace(dst))
					&& (1 == Math.abs((src & 0xf) - (dst & 0xf)))
					&& (1 == Math.abs((src >> 4) - (dst >> 4)))) {
				Logs.i("Engine", "可走，返回真");
				return true;
			}
			break;
		case 2:
			// Red bishop: bit 0x80 means row 8 or more, red's half; the eye square midway must be
			// empty, e.g. 0xC5 to 0xA7 checks 0xB6.
			if ((0x80 & dst) != 0)
				if ((2 == Math.abs((src & 0xf) - (dst & 0xf)))
						&& (2 == Math.abs((src >> 4) - (dst >> 4))))
					if (board[((dst - src) / 2) + src] == 0)
						return true;
			break;
		case 3:
		case 10:
			{
				Logs.i("Engine", "马走");
				int a_x = src & 0xf;
				int a_y = src >> 4;
				int b_x = dst & 0xf;
				int b_y = dst >> 4;
				if (((1 == Math.abs((a_x) - (b_x))) && (2 == Math.abs((a_y) - (b_y)))) 
						|| ((2 == Math.abs((a_x) - (b_x))) && (1 == Math.abs((a_y) - (b_y))))) {
					// The leg square lies next to the source along the longer direction, e.g. from
					// (4,12) to (6,11) the leg is (5,12).
					if (Math.abs(b_x - a_x) > Math.abs(b_y - a_y))
						a_x = (a_x + b_x) / 2;
					else
						a_y = (a_y + b_y) / 2;
					if (board[(a_y << 4) + a_x] == 0)
						return true;
				}
			}
			break;
		case 4:
		case 11:
			Logs.i("Engine", "车走");
			// Rook along a column: the squares strictly between are scanned from the lower index
			// upward in steps of 16, and any piece blocks.
			if ((src & 0xf) == (dst & 0xf)) {// 纵
				int a = (src < dst)?src:dst;
				int b = Math.abs((src >> 4) - (dst >> 4)) - 1;
				a += 16;
				for (int i = 0; i < b; ++i) {
					if (board[a] != 0) {
						return false;
					}
					a += 16;
				}
				return true;
			}
			if (src >> 4 == dst >> 4) {
				int a = (src < dst)?src:dst;
				int b = Math.abs((src) - (dst)) - 1;
				a += 1;
				for (int i = 0; i < b; ++i) {
					if (board[a] != 0) {
						return false;
					}
					a += 1;
				}
				return true;
			}
			break;
		case 5:
		case 12:
			Logs.i("Engine","炮走");
			if ((src & 0xf) == (dst & 0xf)) {// 纵
				int a = (src < dst)?src:dst;
				int b = Math.abs((src >> 4) - (dst >> 4)) - 1;
				int c = 0;
				a += 16;
				// Cannon: a plain move needs a clear line, a capture needs exactly one screen
				// between; taken comes from the move's bits, so the move must carry the capture
				// code.
				if (0 == taken){
					for (int i = 0; i < b; ++i) {
						if (board[a] != 0) {
							return false;
						}
						a += 16;
					}
					return true;
				} else {
					for (int i = 0; i < b; ++i) {
						if (board[a] != 0) {
							c++;
						}
						a += 16;
					}
					if(1 == c)
						return true;
				}
				break;
			}
			if (src >> 4 == dst >> 4) {
				int a = (src < dst)?src:dst;
				int b = Math.abs(src - dst) - 1;
				int c = 0;
				a += 1;
				if(0 == taken) {
					for (int i = 0; i < b; ++i) {
						if (board[a] != 0) {
							return false;
						}
						a += 1;
					}
					return true;
				} else {
					for (int i = 0; i < b; ++i) {
						if (board[a] != 0) {
							c++;
						}
						a += 1;
					}
					Logs.i("Engine", " 吃子走法,中间有 " + c + "个");
					if(1 == c)
						return true;
				}
			}
			break;
		case 6:
			// Red pawn on its own half (0x80 set) may only step forward (index - 16); once across
			// it may also step one square sideways.
			if ((dst & 0x80) != 0){
				if(src - dst == 16)	
					return true;
			} else if ((1) == Math.abs(dst - src) ||src - dst == 16) {
				return true;
			}			
			break;
		case 13:
			// Black pawn mirrors this, with forward as +16 and its own half the rows below 8.
			if ((dst & 0x80) == 0){
				if(dst - src == 16)
					return true;
			} else if ((1) == Math.abs(dst - src) ||dst - src == 16) {
				return true;
			}			
			break;
		case 9:
			Logs.i("Engine", "相走\n");
			// Black bishop must stay on rows 3..7 (bit 0x80 clear), with the same eye rule.
			if ((dst & 0x80) == 0){
				Logs.i("Engine", "进来了吗相走");
				if ((2 == Math.abs((src & 0xf) - (dst & 0xf)))
						&& (2 == Math.abs((src >> 4) - (dst >> 4)))) {
					if (board[((dst - src) / 2) + src] == 0)
						return true;
					
				}				
			}
			break;
		case 7:
			Logs.i("Engine", "帅走");
			if ((ChessEngine.isInPalace(dst))
					&& ((1 == Math.abs((src & 0xf) - (dst & 0xf))) || (1 == Math
							.abs((src >> 4) - (dst >> 4))))) {
				if (((src & 0xf) == (dst & 0xf)) || ((src >> 4) == (dst >> 4)))
					return true;

			}
			break;
		default:
			return false;
		}
		return false;
	}

	/**
	 * Returns 1 if any of the opponent's pieces at offsets 5..15 from its base (knights, rooks,
	 * cannons, pawns as laid out by parseFen) can reach side's king under isPseudoLegal, else 0;
	 * facing kings are tested in isLegalMove instead.
	 */
	private int inCheckFor(boolean side) {
		int isChecked = 0;
		int piece = 0;
		int side_index = side ? 1 : 0;
		int sq_king = pieceSquares[(side_index << 4) + 16 + 0];
		for (piece = 5 ; piece <= 15; piece++) {
			int sq = pieceSquares[(1 - side_index << 4) + 16 + piece];
			if (sq > 0) {
				// encodeMove puts the king's code in the capture bits, so the cannon rule takes
				// its one-screen capture branch.
				if (isPseudoLegal(encodeMove(sq, sq_king))) {
					Logs.i("Engine", "将军");
					isChecked = 1;
					break;
				}
			}
		}
		return isChecked;
	}

	public final int sideInCheck() {
		return inCheckFor(blackToMove);
	}

	/**
	 * Only when the side to move is in check does it search for an escape, trying candidate
	 * squares for each of that side's pieces; the first legal reply is undone and false returned,
	 * so board, side and tree end as they began.
	 */
	public final boolean isCheckmate() {
		boolean mate = false;
		int i = 0;
		inCheck = sideInCheck() > 0;
		if (inCheck) {
			Logs.d("Engine", "mate function");
			i = sideBase(blackToMove);
			int end = i + 16;
			while (i < end) {
				int src = pieceSquares[i];
				if (src > 0) {
					int move;
					int dir;
					switch (pieceTypeOf(board[src])) {
					case 0:
					case 7:
						for (dir = 0; dir < 4; ++dir) {
							int dst = src + BoardTables.kingDelta[dir];
							if (ChessEngine.isInPalace(dst)) {
								move = encodeMove(src, dst);
	
								if (isLegalMove(move)) {
									undoMove(move);
									return false;
								}
							}
						}
						break;
					case 1:
					case 8:
						for (dir = 0; dir < 4; ++dir) {
							int dst = src + BoardTables.advisorDelta[dir];
							if (ChessEngine.isInPalace(dst)) {
								move = encodeMove(src, dst);								
								if (isLegalMove(move)) {
									undoMove(move);
									return false;
								}
							}
						}
						break;
					case 2: 
					case 9:
						for (dir = 0; dir < 4; ++dir) {
							int dst = src + BoardTables.bishopDelta[dir];
							if (ChessEngine.isValidSquare(dst)) {
								move = encodeMove(src, dst);
								if (isLegalMove(move)) {
									undoMove(move);
									return false;
								}
							}
						}
						break;
					case 3:
					case 10:
						for (dir = 0; dir < 8; ++dir) {
							int dst = src + BoardTables.knightDelta[dir];
							if (ChessEngine.isValidSquare(dst)) {
								move = encodeMove(src, dst);
								if (isLegalMove(move)) {
									undoMove(move);
									return false;
								}
							}
						}
						break;
					case 4:
					case 5:
					case 11:
					case 12:
						// Rooks and cannons try every square along row and column up to the board
						// edge; isPseudoLegal rejects blocked targets.
						for (int dst = src + 1; ChessEngine
								.isValidSquare(dst); ++dst) {
							move = encodeMove(src, dst);
							if (isLegalMove(move)) {
								undoMove(move);
								return false;
							}
						}

						for (int dst = src - 1; ChessEngine
								.isValidSquare(dst); --dst) {
							move = encodeMove(src, dst);
							if (isLegalMove(move)) {
								undoMove(move);
								return false;
							}
						}

						for (int dst = src + 16; ChessEngine
								.isValidSquare(dst); dst += 16) {
							move = encodeMove(src, dst);
							if (isLegalMove(move)) {
								undoMove(move);
								return false;
							}
						}

						for (int dst = src - 16; ChessEngine
								.isValidSquare(dst); dst -= 16) {
							move = encodeMove(src, dst);
							if (isLegalMove(move)) {
								undoMove(move);
								return false;
							}
						}
						break;
					case 13:
					case 6:
						// Pawns try the four kingDelta offsets, and isPseudoLegal keeps only the
						// steps a pawn may take from its square.
						for (dir = 0; dir < 4; ++dir) {
							int dst = src + BoardTables.kingDelta[dir];
							if (ChessEngine.isValidSquare(dst)) {
								move = encodeMove(src, dst);
								if (isLegalMove(move)) {
									undoMove(move);
									return false;
								}
							}
						}
						break;
					default:
						break;
					}
				}
				++i;
			}
			mate = true;
		}
		
		return mate;
	}

	/**
	 * Reverses doMove for the same move int, using the capture bits to put the taken piece back on
	 * dst. It steps the tree to the parent and drops that parent's last child, so it must only
	 * undo the latest doMove; at the root the board still changes but the tree stays.
	 */
	public final void undoMove(int move) {
		int src = move & 0xff;
		int dst = toSquare(move);
		int taken = capturedPiece(move);

		board[src] = board[dst];
		board[dst] = taken;
		pieceSquares[(board[src])] = src;
		// With no capture, taken is 0 and slot 0, which no piece code uses, receives dst.
		pieceSquares[taken] = dst;

		toggleSide();

		MoveTree tree = gameTree;
		if (tree.current != tree.root) {
			tree.current = tree.current.parent;
			tree.depth--;
			tree.current.removeChild(tree.current.childCount() - 1);
		}

		mirrorBoard();
		
	}

	/**
	 * Captured piece code from bits 16–23; 0 when nothing was taken.
	 */
	public static int capturedPiece(int move) {
		return (move >> 16) & 0xff;
	}

	/**
	 * Zeros all 256 cells of both boards and all 48 entries of pieceSquares (3 × 16); side and
	 * tree are untouched.
	 */
	private void clearBoard() {
		for (int sq = 0; sq < 16; ++sq) {
			for (int y = 0; y < 16; ++y) {
				this.board[sq * 16 + y] = 0;
				this.mirroredBoard[sq * 16 + y] = 0;
			}
		}
		for (int pnx = 0; pnx < 3; ++pnx) {
			for (int y = 0; y < 16; ++y) {
				this.pieceSquares[pnx * 16 + y] = 0;
			}
		}
	}

	public final String getNodeComment() {
		return gameTree.current.comment;
	}

	/**
	 * Reads the placement field up to its first space: '/' moves to the next row, digits skip
	 * columns, letters take the next free code of their type; then any side letter but 'b' means
	 * red. The board must be cleared first, and null or empty text leaves it as it is.
	 */
	private void parseFen(String fen) {
		if( (fen == null) || (fen.isEmpty()) )
			return;
		int a = 0;
		int b = 0;
		int x = 3;
		int y = 3;
		int i = 0;
		char c;
		int nextRedCode[] = new int[7];
		int nextBlackCode[] = new int[7];
		char[] word = fen.toCharArray();

		// First code per type for red: king 16, advisors 17, bishops 19, knights 21, rooks 23,
		// cannons 25, pawns 27; black adds 16.
		nextRedCode[0] = 16;
		nextRedCode[1] = 17;
		nextRedCode[2] = 19;
		nextRedCode[3] = 21;
		nextRedCode[4] = 23;
		nextRedCode[5] = 25;
		nextRedCode[6] = 27;
		for (b = 0; b < 7; b++) {
			nextBlackCode[b] = nextRedCode[b] + 16;
		}
		while (word[a] != ' ') {
			c = word[a];

			if (c == '/') {
				y++;
				if (y > 12)
					break;
				x = 3;
			} else if ((c >= '1') && (c <= '9')) {
				i = 0;
				// The column never passes 11, so a digit running past the edge is cut there.
				while (i < (c - '0')) {
					if (x < 11) {
						x++;
						i++;
					} else
						break;
				}
			} else if ((c >= 'A') && (c <= 'Z')) {
				if (x <= 11) {
					int pieceType = charToPieceType(c);
					if ((pieceType < 7) && (nextRedCode[pieceType] < 32)) {
						this.placePiece((y << 4) + x, nextRedCode[pieceType]);						
						nextRedCode[pieceType]++;
					}
					x++;
				}
			} else if (((c >= 'a') && (c <= 'z')) && (x <= 11)) {
				int pieceType = charToPieceType(c);
				if ((pieceType > 6) && (pieceType < 14) && (nextBlackCode[pieceType - 7] < 48)) {
					// A black piece is placed only if its code is still unused.
					if (this.pieceSquares[nextBlackCode[pieceType - 7]] == 0) {
						this.placePiece((y << 4) + x, nextBlackCode[(pieceType - 7)]);						
						nextBlackCode[(pieceType - 7)]++;
					}
				}
				x++;
			}
			a++;
			// Text ending before any space stops here, leaving the side flag as it was.
			if (a >= word.length || word[a] == '\0')
				return;
		}
		a++;
		if (a >= word.length)
			return;
		boolean redToMove = word[a] != 'b';
		if (blackToMove == redToMove)
			toggleSide();
	}

	/**
	 * 180° rotation: index i takes board[254 - i], so (x, y) maps to (14 - x, 15 - y), e.g. 0x34
	 * and 0xCA swap; cell 255 has no partner and is zeroed.
	 */
	private void mirrorBoard() {
		for (int i = 0; i < 255; ++i)
			this.mirroredBoard[i] = board[(254 - i)];
		this.mirroredBoard[255] = 0;
	}

	/**
	 * Packs four characters with the first in the low byte; unpackIccs splits them back in the
	 * same order.
	 */
	public static int packIccs(char[] word) {
		int iccs;
		iccs = word[0];
		iccs |= (word[1] << 8);
		iccs |= (word[2] << 16);
		iccs |= (word[3] << 24);

		return iccs;
	}

	public static char[] unpackIccs(int iccs) {
		char[] word = new char[4];
		word[0] = (char) (iccs & 255);
		word[1] = (char) ((iccs >> 8) & 255);
		word[2] = (char) ((iccs >> 16) & 255);
		word[3] = (char) (iccs >> 24);
		return word;
	}

	/**
	 * A non-PGN file is first converted into tmp.pgn in the directory from
	 * FileBrowser.resolvePath(""), replacing any earlier one; a failed conversion returns false.
	 * After loading, navigateTo(0) shows the game from its root.
	 */
	public final boolean loadGameFile(String filePath) {
		if (null == filePath || filePath.isEmpty()) {
			return false;
		}		
		String path = filePath;
		if (!path.toLowerCase().endsWith(".pgn")) {
			String tmp = FileBrowser.resolvePath("") + "tmp.pgn";
			(new File(tmp)).delete();
			if(PgnFile.convPgn(path, tmp)){
				path = tmp;
			}else {
				return false;
			}
		}
		// A spare engine reads the file first, so one that fails leaves this game as it was.
		boolean success = new ChessEngine().pgnFile.load(path) && pgnFile.load(path);
		if (success) {
			navigateTo(0);
			return true;
		} else
			return false;
	}

	public final void setFlags(boolean computerRed, boolean computerBlack) {
		this.computerRed = computerRed;
		this.computerBlack = computerBlack;
	}

	/**
	 * isRed chooses which side's text is replaced; null is stored as given.
	 */
	public final void setComment(boolean isRed, String string) {
		if(isRed){
			redComment = string;
		} else {
			blackComment = string;
		}
	}
	public final String getSideComment(boolean isRed) {
		if(isRed){
			return redComment;
		}
		return blackComment;
	}
}
