/*
 * Stand-in for the native xiangqi engine libchess (a whole engine, not rebuilt here).
 * It implements the three natives of com.valririo.chess.game.Board and speaks the UCCI lines
 * the app sends: "ucci" -> "ucciok", "position fen <board> <w|b> ... moves m1 m2 ..." sets the
 * position, "go ..." answers "bestmove xxxx" with a legal move for the side to move (the one that
 * wins the most material at once, first generated on a tie) or "nobestmove" when it has none,
 * "quit" -> "bye". Replies come back through Board.onBufferAvailable on the caller's thread.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>

static jobject board;                 /* the live Board (one engine at a time) */
static char sq[10][9];                /* [rank 0 = red's back rank][file a..i], '.' when empty */
static int redToMove = 1;

static void reply(JNIEnv *env, const char *text) {
    jclass cls;
    jmethodID m;
    if (!board) return;
    cls = (*env)->GetObjectClass(env, board);
    m = (*env)->GetMethodID(env, cls, "onBufferAvailable", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, board, m, (*env)->NewStringUTF(env, text));
}

static int isRed(char p) { return p >= 'A' && p <= 'Z'; }
static int own(char p, int red) { return p != '.' && isRed(p) == red; }
static int in(int r, int f) { return r >= 0 && r < 10 && f >= 0 && f < 9; }
static int inPalace(int r, int f, int red) { return f >= 3 && f <= 5 && (red ? r <= 2 : r >= 7); }

static int value(char p) {
    switch (tolower(p)) {
    case 'k': return 1000; case 'r': return 9; case 'c': case 'n': case 'h': return 4;
    case 'b': case 'e': case 'a': return 2; case 'p': return 1; default: return 0;
    }
}

/* pseudo-legal: the piece on (r,f) may go to (tr,tf) by its own rule */
static int canGo(int r, int f, int tr, int tf) {
    char p = sq[r][f];
    int red = isRed(p), dr = tr - r, df = tf - f, i, n = 0;
    if (!in(tr, tf) || (dr == 0 && df == 0) || own(sq[tr][tf], red)) return 0;
    switch (tolower(p)) {
    case 'k': return abs(dr) + abs(df) == 1 && inPalace(tr, tf, red);
    case 'a': return abs(dr) == 1 && abs(df) == 1 && inPalace(tr, tf, red);
    case 'b': case 'e':
        return abs(dr) == 2 && abs(df) == 2 && sq[r + dr / 2][f + df / 2] == '.'
            && (red ? tr <= 4 : tr >= 5);
    case 'n': case 'h':
        if (abs(dr) == 2 && abs(df) == 1) return sq[r + dr / 2][f] == '.';
        if (abs(dr) == 1 && abs(df) == 2) return sq[r][f + df / 2] == '.';
        return 0;
    case 'r': case 'c':
        if (dr != 0 && df != 0) return 0;
        for (i = 1; i < abs(dr) + abs(df); i++)
            n += sq[r + i * ((dr > 0) - (dr < 0))][f + i * ((df > 0) - (df < 0))] != '.';
        if (tolower(p) == 'r') return n == 0;
        return sq[tr][tf] == '.' ? n == 0 : n == 1;
    case 'p':
        if (dr == (red ? 1 : -1) && df == 0) return 1;
        return dr == 0 && abs(df) == 1 && (red ? r >= 5 : r <= 4);
    }
    return 0;
}

/* is the king of the given side attacked (or facing the other king)? */
static int inCheck(int red) {
    int r, f, kr = -1, kf = -1;
    for (r = 0; r < 10; r++)
        for (f = 0; f < 9; f++)
            if (sq[r][f] == (red ? 'K' : 'k')) { kr = r; kf = f; }
    if (kr < 0) return 1;
    for (r = 0; r < 10; r++)
        for (f = 0; f < 9; f++) {
            char p = sq[r][f];
            if (p == '.' || isRed(p) == red) continue;
            if (tolower(p) == 'k') {
                if (f == kf) {
                    int i, lo = r < kr ? r : kr, hi = r < kr ? kr : r, n = 0;
                    for (i = lo + 1; i < hi; i++) n += sq[i][f] != '.';
                    if (n == 0) return 1;
                }
            } else if (canGo(r, f, kr, kf)) return 1;
        }
    return 0;
}

static void apply(const char *m) {
    int f = m[0] - 'a', r = m[1] - '0', tf = m[2] - 'a', tr = m[3] - '0';
    if (!in(r, f) || !in(tr, tf)) return;
    sq[tr][tf] = sq[r][f];
    sq[r][f] = '.';
}

static void setPosition(const char *line) {
    const char *p = strstr(line, "fen ");
    int r = 9, f = 0;
    memset(sq, '.', sizeof sq);
    if (!p) return;
    for (p += 4; *p && *p != ' '; p++) {
        if (*p == '/') { r--; f = 0; }
        else if (isdigit((unsigned char)*p)) f += *p - '0';
        else if (r >= 0 && f < 9) sq[r][f++] = *p;
    }
    while (*p == ' ') p++;
    redToMove = *p != 'b';
    p = strstr(p, "moves");
    if (!p) return;
    for (p += 5; *p; ) {
        while (*p == ' ') p++;
        if (strlen(p) < 4 || !islower((unsigned char)p[0])) break;
        apply(p);
        redToMove = !redToMove;
        p += 4;
    }
}

static void go(JNIEnv *env) {
    int r, f, tr, tf, best = -1;
    char move[5] = "", out[32];
    for (r = 0; r < 10; r++)
        for (f = 0; f < 9; f++) {
            if (!own(sq[r][f], redToMove)) continue;
            for (tr = 0; tr < 10; tr++)
                for (tf = 0; tf < 9; tf++) {
                    char moved, taken;
                    int legal;
                    if (!canGo(r, f, tr, tf)) continue;
                    moved = sq[r][f];
                    taken = sq[tr][tf];
                    sq[tr][tf] = moved;
                    sq[r][f] = '.';
                    legal = !inCheck(redToMove);
                    sq[r][f] = moved;
                    sq[tr][tf] = taken;
                    if (legal && value(taken) > best) {
                        best = value(taken);
                        move[0] = 'a' + f; move[1] = '0' + r; move[2] = 'a' + tf; move[3] = '0' + tr;
                    }
                }
        }
    if (best < 0) {
        reply(env, "nobestmove\n");
    } else {
        strcpy(out, "bestmove ");
        strcat(out, move);
        strcat(out, "\n");
        reply(env, out);
    }
}

JNIEXPORT void JNICALL Java_com_valririo_chess_game_Board_nativeInit(JNIEnv *env, jobject self) {
    if (board) (*env)->DeleteGlobalRef(env, board);
    board = (*env)->NewGlobalRef(env, self);
    setPosition("fen rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w");
}

JNIEXPORT void JNICALL Java_com_valririo_chess_game_Board_nativeExit(JNIEnv *env, jobject self) {
    if (board && (*env)->IsSameObject(env, board, self)) {
        (*env)->DeleteGlobalRef(env, board);
        board = NULL;
    }
}

JNIEXPORT void JNICALL Java_com_valririo_chess_game_Board_nativeSendCommand(JNIEnv *env, jobject self,
                                                                         jstring command) {
    const char *line = (*env)->GetStringUTFChars(env, command, NULL);
    if (!strncmp(line, "ucci", 4)) reply(env, "id name stand-in\nucciok\n");
    else if (!strncmp(line, "position", 8)) setPosition(line);
    else if (!strncmp(line, "go", 2)) go(env);
    else if (!strncmp(line, "quit", 4)) reply(env, "bye\n");
    (*env)->ReleaseStringUTFChars(env, command, line);
}
