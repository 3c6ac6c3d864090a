/*
 * Turns written move notation into packed move integers for a ChessBoard, and rewrites one written
 * form into a four-character notation. parseMove first tries a fixed table of named moves, then
 * reads the piece kind and how its start square is given, scans the board for that piece, works
 * out the target from a direction sign and a digit, and packs both squares with ChessBoard.toMove.
 * Squares are mirrored with ChessBoard.flipSquare when the side to move is nonzero.
 * parseCompactMove reads a separate letter-and-digit coordinate form without looking at any board.
 */
package com.valririo.chess.gamefile;

public final class MoveNotation {
	/**
	 * Maps 0..9 to the character code '1'+i, so 0 gives '1' and 4 gives '5'; anything else gives a
	 * space.
	 */
	private static int indexToChar(int i) {
		return i < 0 || i > 9 ? ' ' : '1' + i;
	}
	/**
	 * Inverse digit mapping: '1'..'9' give 0..8, for example '3' gives 2, and anything else gives
	 * -1.
	 */
	private static int charToIndex(int i) {
		return i < '1' || i > '9' ? -1 : i - '1';
	}
	/**
	 * Lower-case letters are shifted to upper case before the table lookup; 'E' or 'e' gives 2,
	 * 'H' or 'h' gives 3, and a character not found gives -1.
	 */
	private static int prefixKind(int i) {
		return i < 'a' || i > 'z' ? i == 'E' ? 2 : i == 'H' ? 3 : "".indexOf(i) : i == 'e' ? 2 : i == 'h' ? 3 : "".indexOf('A' + i - 'a');
	}
	/**
	 * Classifies a sign: '+' is 0, '=' or '.' is 1, '-' is 2, and anything else is -1.
	 */
	private static int signKind(int i) {
		return i == '+' ? 0 : i == '=' || i == '.' ? 1 : i == '-' ? 2 : -1;
	}
	private final static String digitSets[] = {"123456789", "", "１２３４５６７８９", "", ""};
	/**
	 * Returns the position within the first digit set that holds the character, so both '3' and
	 * '３' give 2; -1 if no set holds it.
	 */
	private static int findInDigitSets(int index) {
		int p;
		for (int i = 0; i < digitSets.length; i++) {
			p = digitSets[i].indexOf(index); 
			if (p >= 0) {
				return p;
			}
		}
		return -1;
	}
	private final static String pieceNameChars[] = {"", "", "", ""};
	private static int ordinalOfChar(int index) {
		// characters with more than one written form are matched by code
		switch (index) {
			case 24101:
			case 23559:
				return 0;
			case 39340:
			case 20620:
			case 35926:
				return 3;
			case 36554:
			case 30824:
			case 35865:
			case 20453:
				return 4;
			case 21253:
			case 58956:
			case 30770:
			case 57818:
				return 5;
			default:
				for (int i = 0; i < pieceNameChars.length; i++) {
					int p = pieceNameChars[i].indexOf(index);
					if (p >= 0) {
						return p;
					}
				}
				return -1;
		}
	}
	private final static String columnChars[] = {"", ""};
	/**
	 * The board table is indexed as column*10+row, ten rows per column, so column 2 row 3 reads
	 * entry 23; the result is mirrored when isBlack is nonzero.
	 */
	private static int squareCode(int column, int row, int isBlack) {
		int squareCode = boardCodes[column * 10 + row];
		return isBlack != 0 ? ChessBoard.flipSquare(squareCode) : squareCode;
	}
	/**
	 * True when the square, seen from the side to move, holds that side's own piece of this kind,
	 * once the side's tag is subtracted.
	 */
	private static boolean matchesSquare(int pieceType, int column, int row, ChessBoard chessboard) {
		return pieceType == chessboard.squares[squareCode(column, row, chessboard.sideToMove)] - ChessBoard.sideTag(chessboard.sideToMove);
	}
	private final static String directionChars[] = {"", ""};
	/**
	 * The notation needs at least four characters, because chars[3] is read unconditionally;
	 * shorter input throws ArrayIndexOutOfBoundsException.
	 */
	static int parseMove(String notation, ChessBoard chessboard) { // returns 0 for an invalid move
		final char chars[] = notation.toCharArray();
		// preprocess
		switch (chars[0]) {
			case 'e':
			case 'E':
			case 'b':
				chars[0] = 'B';
				break;
			case 'a':
				chars[0] = 'A';
				break;
		}
		if ('p' == chars[3]) {
			chars[3] = 'P';
		}
		final String move = new String(chars);
		// On an exact match the table's square pair is used as it stands for side 0 and mirrored
		// for the other side.
		for (int i = 0; i < moveNames.length; i++){
			if (move.equals(moveNames[i])) {
				if (chessboard.sideToMove == 0) {
					return ChessBoard.toMove(movePositions[i][0], movePositions[i][1]);
				}
				return ChessBoard.toMove(ChessBoard.flipSquare(movePositions[i][0]), ChessBoard.flipSquare(movePositions[i][1]));
			}
		}
		// get the piece kind and how its start square is given:
		// < 0 a column digit, 0..4 a letter index, >= 5 a sign
		int pieceKind;
		// Examples: a leading '-' gives signKind 2 and position 7; "Cb.." gives the letter index
		// 1; a digit in chars[1] gives -1, meaning a column.
		int position = signKind(chars[0]);
		if (position < 0) {
			pieceKind = prefixKind(chars[0]);
			position = chars[1];
			if (position >= 'a' && position <= 'e') {
				position -= 'a';
			}
			else {
				position = signKind(position);
				position = position < 0 ? -1 : position + 5;
			}
		}
		else {
			pieceKind = prefixKind(chars[1]);
			position += 5;
		}
		if (pieceKind < 0) {
			return 0;
		}
		int from, row;
		// With a column given, the piece with the lowest matching row in that column is taken.
		if (position < 0) {
			from = charToIndex(chars[1]);
			if (from < 0) {
				return 0;
			}
			for (row = 0; row < 10 && !matchesSquare(pieceKind, from, row, chessboard); row++)
				;
			if (row == 10) {
				return 0;		
			}
		}
		else {
			// pick the n-th piece among columns holding more than one such piece
			int count = position >= 5 ? position - 5 : position;
			from = -1;
			row = -1;
			// Columns holding only one such piece are skipped. In a column with two, say rows 2
			// and 6 with count 1, row 2 brings count to 0 and row 6 to -1, which stops the scan at
			// row 6. If the count never drops below zero, the last qualifying piece is kept.
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 10; j++) {
					if (matchesSquare(pieceKind, i, j, chessboard)) {
						int k = 0;
						for (int jj = 0; jj < 10; jj++) {
							if (matchesSquare(pieceKind, i, jj, chessboard)) {
								k++;
								if (k > 1) {
									break;
								}
							}
						}
						if (k == 1) {
							break;		
						}
						from = i;
						row = j;
						count--;
						if (count < 0) {
							i = 9;
							break;
						}
					}
				}
			}
			if (from < 0 || row < 0) {
				return 0;		
			}
		}
		int to = charToIndex(chars[3]);
		if (to < 0) {
			return 0;
		}
		int toRow;
		// Kind 3 changes rows by 3 minus the column distance: from row 5, a '+' move one column
		// over gives row 3, and two columns over gives row 4.
		if (pieceKind == 3) {
			toRow = chars[2] == '+' ? row - 3 + Math.abs(to - from) : row + 3 - Math.abs(to - from);
		}
		else if (chars[2] == '+') {
			toRow = row - to - 1;
			to = from;
		}
		else if (chars[2] == '-') {
			toRow = (row + to) + 1;
			to = from;
		}
		else {
			toRow = row;
		}
		if (toRow < 0 || toRow >= 10) {
			return 0;
		}
		return ChessBoard.toMove(squareCode(from, row, chessboard.sideToMove), squareCode(to, toRow, chessboard.sideToMove));
	}
	/**
	 * Reads five characters: letter A..I and digit at indexes 0-1 and again at 3-4, ignoring index
	 * 2. 'A' becomes column 3, and row is 60 minus the character code, so '0' gives 12 and '9'
	 * gives 3.
	 */
	static int parseCompactMove(String notation) {
		final char chars[] = notation.toCharArray();
		if (chars[0] < 'A' || chars[0] > 'I' || chars[1] < '0' || chars[1] > '9' || chars[3] < 'A' || chars[3] > 'I' || chars[4] < '0' || chars[4] > '9') {
			return 0;
		}
		return ChessBoard.toMove(ChessBoard.toSquare(chars[0] - 'A'+3, 60 - chars[1]), ChessBoard.toSquare(chars[3] - 'A' + 3, 60 - chars[4]));
	}
	private final static String moveNames[] = {
		"", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "",
	};
	private final static short movePositions[][] = {};
	private final static short boardCodes[] = {};
	/**
	 * Reads chars[0..3], so the input needs at least four characters, and always returns a
	 * four-character string.
	 */
	static String normalizeNotation(String notation) {
		final char chars[] = notation.toCharArray();
		final char result[] = new char[4];
		int position, index;

		// when the first char is found here, the piece name follows it
		if (chars[0] == '\u5f8c' || chars[0] == '\ue780') {
			// Position 7 is a marker meaning chars[1] holds the piece name; otherwise position is
			// the index of chars[0] in the column table, or -1.
			position = 7;
		}
		else {
			position = -1;
			for (int i = 0; i < columnChars.length; i++) {
				int p = columnChars[i].indexOf(chars[0]);
				if (p >= 0) {
					position = p;
					break;
				}
			}
		}
		// The piece comes from chars[0] when no column marker matched, otherwise from chars[1];
		// ordinals outside 0..6 give a blank.
		index = ordinalOfChar(position < 0 ? chars[0] : chars[1]);
		result[0] = (char)(index < 0 || index >= 7 ? ' ' : "".charAt(index));
		// When chars[0] is the piece, chars[1] is a digit, for example '３' goes to 2 and then to
		// '3'.
		result[1] = (char)(position < 0 ? indexToChar(findInDigitSets(chars[1])) : position >= 0 && position < 8 ? "".charAt(position) : ' ');
		// These direction characters followed by a piece of ordinal 6 give the ending "=P", the
		// same form parseMove folds its input into.
		if ((chars[2] == '\u53d8' || chars[2] == '\u8dd1' || chars[2] == '\u8b8a') && ordinalOfChar(chars[3]) == 6) {
			result[2] = '=';
			result[3] = 'P';
		}
		else {
			index = 0;
			if (chars[2] != '\u9032') {
				index = -1;
				for (int i = 0; i < directionChars.length; i++) {
					int p = directionChars[i].indexOf(chars[2]);
					if (p >= 0) {
						index = p;
						break;
					}
				}
			}
			result[2] = (char)(index >= 0 && index < 3 ? "".charAt(index) : ' ');
			result[3] = (char)indexToChar(findInDigitSets(chars[3]));
		}
		return new String(result);
	}
}
