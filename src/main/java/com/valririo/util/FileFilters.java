/*
 * Static file helpers: the last name part of a path, sending a whole file's UTF-8 text to another
 * app through the system chooser, and a FileFilter that keeps regular files by a case-insensitive
 * name ending.
 */
package com.valririo.util;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;

public final class FileFilters {

    /** The last part of a path with its extension: "/a/b/t1.pgn" gives "t1.pgn". */
    public static String baseName(String path) {
        return new File(path).getName();
    }

    /** Offers the file's text to other apps (mail, messages) through the system chooser. */
    public static void share(Context context, File file) {
        try {
            // The whole file is read into memory before the chooser opens; a read failure is only
            // logged, so no chooser appears.
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, file.getName())
                    .putExtra(Intent.EXTRA_TEXT, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            context.startActivity(Intent.createChooser(send, file.getName()));
        } catch (IOException e) {
            Logs.e("FileFilters", "share " + file + ": " + e);
        }
    }

    /** Accepts the files whose name ends with the extension (any case); a null extension accepts every file. */
    public static class ExtensionFileFilter implements FileFilter {
        private final String extension;

        public ExtensionFileFilter(String extension) {
            // Lower-casing once here means accept only lower-cases each name; directories are
            // refused even when their name ends with the extension.
            this.extension = extension == null ? "" : extension.toLowerCase();
        }

        @Override
        public boolean accept(File file) {
            return file.isFile() && file.getName().toLowerCase().endsWith(extension);
        }
    }
}
