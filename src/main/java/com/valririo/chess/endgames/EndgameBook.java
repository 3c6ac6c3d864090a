/*
 * Holds one endgame book: a display name and the path of an index file whose entries are read only
 * on first access. getEntries parses the file once and caches the list, and count and getEntry
 * both go through it. Each index line yields an entry whose path is the text before the first ';'
 * and whose name is the text between that ';' and the next '|'.
 */
package com.valririo.chess.endgames;

import com.valririo.chess.util.FileBrowser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A book of endgames
 */
public final class EndgameBook {
    public EndgameBook(String text, String path) {
        this.name = text;
        this.path = path;
    }

    public final int count() {
        return this.getEntries().size();
    }

    /**
     * Returns null for any index outside 0..count()-1, so callers can pass an unchecked index.
     */
    public final EndgameEntry getEntry(int idx) {
        if (idx >= 0 && idx < this.getEntries().size()) {
            return this.getEntries().get(idx);
        }
        return null;
    }

    public String name, path;

    private List<EndgameEntry> entries;

    final List<EndgameEntry> getEntries() {
        // The list is cached even when empty or cut short by a read error, so a bad file is not
        // parsed again.
        if (this.entries == null) {
            this.entries = parseEntries(path);
        }
        return this.entries;
    }

    private static List<EndgameEntry> parseEntries(String fileName) {
        List<EndgameEntry> entryList = new ArrayList<>();

        byte[] data = FileBrowser.readChessFile(new File(fileName));
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        // The index file is decoded as GBK, so names in other encodings come out garbled.
        BufferedReader br = new BufferedReader(new InputStreamReader(in, Charset.forName("GBK")));
        try {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.isEmpty()) continue;
                // Example: "a/rook.che ; Rook vs Pawn | x" becomes entry name "Rook vs Pawn" with
                // path "a/rook.che". Lines with no ';', or with no '|' after it, are skipped.
                int pos = line.indexOf(';');
                if (pos >= 0) {
                    String path = line.substring(0, pos).trim();
                    String s = line.substring(pos + 1).trim();
                    int p = s.indexOf('|');
                    if (p >= 0) {
                        String name = s.substring(0, p).trim();
                        entryList.add(new EndgameEntry(name, path));
                    }
                }
            }
        } catch (IOException e) {
            // On a read error the entries parsed before it are still returned.
            e.printStackTrace();
        }

        return entryList;
    }
}
