package com.valririo.chess.endgames;

/**
 * An entry in the endgame book
 */
public final class EndgameEntry {
    public String name, path;

    /**
     * text becomes the display name; path is what gets passed to game loading.
     */
    public EndgameEntry(String text, String path) {
        this.name = text;
        this.path = path;
    }
}
