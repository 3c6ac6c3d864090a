/*
 * Builds the list of endgame books when constructed. It first unpacks the bundled zip asset
 * "endgames/endgames" into the directory given by FileBrowser.resolvePath, then lists the assets
 * under "endgames". Each listed name becomes a book whose index path is that directory plus the
 * file name FileBrowser mapped to the name. Books are then looked up by position or by exact name.
 */
package com.valririo.chess.endgames;

import android.content.Context;

import com.valririo.chess.util.FileBrowser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class EndgameLoader {
    private List<EndgameBook> books;
    private String endgamesDir;
    private Map<String, String> fileNames;

    public EndgameLoader(Context context) {
        books = new ArrayList<>();
        fileNames = new HashMap<>();

        // Must run first because it sets endgamesDir, which the book paths below use. Its result
        // is not checked, so books are listed even if unpacking failed.
        extractAssets(context);

        // read assets
        String[] files = FileBrowser.listAssetEntries(context.getAssets(), "endgames", fileNames);
        for (String f : files) {
            // fileNames is filled by listAssetEntries with the listed names as keys, and its value
            // gives the file name inside endgamesDir.
            String fn = fileNames.get(f);
            books.add(new EndgameBook(f,  endgamesDir + "/" + fn));
        }
    }

    public final int count() {
        return this.books.size();
    }

    public final EndgameBook getBook(int idx) {
        if (idx >= 0 && idx < books.size()) {
            return books.get(idx);
        }
        return null;
    }

    /**
     * Names are compared exactly and case-sensitively. Null is returned when nothing matches, and
     * with duplicate names the first book wins.
     */
    public final EndgameBook findBook(String name) {
        for (int i = 0; i < books.size(); i++) {
            if (books.get(i).name.equals(name)) {
                return books.get(i);
            }
        }
        return null;
    }

    /**
     * Returns true only when the whole archive was read without an IOException.
     */
    private boolean extractAssets(Context context) {
        boolean ok = false;
        endgamesDir = FileBrowser.resolvePath("endgames");
        InputStream is;
        ZipInputStream zis;
        String entryName;
        try {
            InputStream zipStream = context.getAssets().open("endgames/endgames");
            is = new BufferedInputStream(zipStream);
            zis = new ZipInputStream(is);
            try {
                ZipEntry ze;
                byte[] buffer = new byte[1024];
                int count;

                while ((ze = zis.getNextEntry()) != null) {
                    entryName = ze.getName();
                    File f = new File(endgamesDir + '/' + entryName);
                    // Parent directories are created even for entries that are skipped next.
                    f.getParentFile().mkdirs();
                    // Existing files are never overwritten, so a later run only fills in missing
                    // files. getNextEntry moves past the unread data of a skipped entry.
                    if (f.exists()) {
                        continue;
                    }
                    ByteArrayOutputStream btos = new ByteArrayOutputStream();
                    // Each entry is read fully into memory before writing. Entries with no data,
                    // such as directory entries, create no file.
                    while ((count = zis.read(buffer)) != -1) {
                        btos.write(buffer, 0, count);
                    }
                    byte[] databytes = btos.toByteArray();
                    if (btos.size() > 0) {
                        BufferedOutputStream bos = null;
                        try {
                            bos = new BufferedOutputStream(new FileOutputStream(f));
                            bos.write(databytes);
                        } catch (IOException ex) {
                            // A failed write is logged and extraction continues with the next
                            // entry. The finally block closes the partly written file.
                            ex.printStackTrace();
                        } finally {
                            if (bos != null) {
                                bos.close();
                            }
                        }
                    }
                }
            } finally {
                // Closing the ZipInputStream also closes the buffered and asset streams beneath
                // it.
                zis.close();
            }
            ok = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ok;
    }
}
