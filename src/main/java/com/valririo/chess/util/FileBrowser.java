/*
 * Helpers for browsing chess game files: reading a file's bytes through ByteDecoder, filtering and
 * ordering directory listings, turning them into list rows, and reading named asset entries.
 * Callers pass relative names that resolvePath places under the fixed rootPath. All methods are
 * static and share no state besides rootPath and the file filter.
 */
package com.valririo.chess.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;

import com.valririo.ByteDecoder;
import com.valririo.chess.R;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public final class FileBrowser {
    @SuppressLint("SdCardPath")
    private static String rootPath = "/sdcard/smartchess";

    /**
     * Returns what ByteDecoder.decode makes of the file's bytes, or null when the file can't be
     * opened or read; the stream is closed whenever it was opened.
     */
    public static byte[] readChessFile(File file) {
        byte[] data = null;
        FileInputStream ifs = null;
        try {
            ifs = new FileInputStream(file);
            byte[] buffer = new byte[ifs.available()];
            ifs.read(buffer);
            data = ByteDecoder.decode(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (ifs != null) {
                try {
                    ifs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    public static void sortFiles(File[] files) {
        if (files == null) {
            return;
        }
        // Plain files come before directories, and within each group names sort
        // case-insensitively, e.g. b.pgn, C.xqf, then folder a.
        Arrays.sort(files, new Comparator() {
            @Override
            public final int compare(Object o, Object o1) {
                File f1 = (File) o;
                File f2 = (File) o1;
                if (f1.isDirectory() && f2.isFile()) {
                    return 1;
                } else if (f1.isFile() && f2.isDirectory()) {
                    return -1;
                } else {
                    String a = f1.getName().toLowerCase();
                    String b = f2.getName().toLowerCase();
                    return a.compareTo(b);
                }
            }
        });
    }

    public static ListAdapter createListAdapter(Context context, File[] files, String mRootPath) {
        return FileBrowser.createPathListAdapter(context, files, mRootPath, false);
    }

    /**
     * Builds one row per file with keys 'filename' and 'icon', bound to the file_name and icon
     * views of list_item; directories get the folder icon and others the file icon.
     */
    public static ListAdapter createPathListAdapter(Context context, File[] files, String mRootPath, boolean enablePath) {
        List list = new ArrayList();
        Map map;
        for (int i = 0; i < files.length; i++) {
            map = new HashMap();
            if (files[i].isDirectory()) {
                map.put("icon", Integer.valueOf(R.drawable.folder));
            } else {
                map.put("icon", Integer.valueOf(R.drawable.file));
            }
            // With enablePath a second line shows the parent folder relative to
            // resolvePath(mRootPath): with root R/games and file R/games/x/a.pgn, the prefix and
            // its slash are cut, giving '[ x ]'. A parent outside the root is shown in full.
            if (enablePath) {
                String path = resolvePath(mRootPath);
                String parent = files[i].getParentFile().getAbsolutePath();
                int pos = parent.indexOf(path);
                if (pos == 0) {
                    parent = parent.substring(path.length()).replaceFirst("^/", "");
                }
                map.put("filename", files[i].getName() + "\n  [ " + parent + " ]");
            } else {
                map.put("filename", files[i].getName());
            }
            list.add(map);
        }
        return new SimpleAdapter(context, list, R.layout.list_item, new String[]{"filename", "icon"},
                new int[]{R.id.file_name, R.id.icon});
    }

    public static FileFilter getFileFilter() {
        return chessFileFilter;
    }

    public static String resolvePath(String path) {
        return rootPath + "/" + path;
    }

    /**
     * Accepts every visible directory, so browsing can descend, and visible files whose
     * lower-cased name ends in one of six game-file extensions; hidden entries are always
     * rejected.
     */
    private static FileFilter chessFileFilter = new FileFilter() {
        @Override
        public final boolean accept(File file) {
            if (file.isHidden()) {
                return false;
            }
            if (file.isDirectory()) {
                return true;
            }
            String name = file.getName().toLowerCase();
            if (name.endsWith(".pgn") || name.endsWith(".xqf") || name.endsWith(".che") || name.endsWith(".chn") || name.endsWith(".mxq") || name.endsWith(".ccm")) {
                return true;
            }
            return false;
        }
    };

    /**
     * Reads path/info as ';'-separated entries of comma-separated key=value pairs and maps name to
     * file in ret for each entry that has both keys. It returns the names in order, or null on an
     * IOException or when none are found. For 'name=Openings,file=open.pgn;' ret maps Openings to
     * open.pgn and the result is {"Openings"}.
     */
    public static String[] listAssetEntries(AssetManager assetManager, String path, Map<String, String> ret) {
        ArrayList list = new ArrayList();
        try {
            InputStream ifs = assetManager.open(path + "/" + "info");
            byte[] buffer = new byte[ifs.available()];
            ifs.read(buffer);
            ifs.close();
            String text = new String(buffer).trim();
            int index = 0;

            while (true) {
                while (index < text.length() && text.charAt(index) == ';') {
                    ++index;
                }
                if (index >= text.length()) {
                    break;
                }
                int end = index;
                while (end < text.length() && text.charAt(end) != ';') {
                    ++end;
                }
                // Text after the last ';' has no terminator and is dropped, so a final entry
                // without ';' is never read.
                if (end >= text.length()) {
                    break;
                }
                String entry = text.substring(index, end).trim();
                String name = null;
                String file = null;
                StringTokenizer streader = new StringTokenizer(entry, ",");
                while (true) {
                    String var = null;
                    int pos = 0;
                    do {
                        // Once the tokens run out the entry is stored if both keys were seen, and
                        // scanning moves past its ';'. pos is at most 0 here, so the check below
                        // leaves the token loop.
                        if (!streader.hasMoreTokens()) {
                            if (name != null && file != null) {
                                ret.put(name, file);
                                list.add(name);
                            }
                            index = end + 1;
                            break;
                        }
                        var = streader.nextToken();
                        // 61 is the character code of '='; tokens with no '=' or starting with it
                        // are skipped.
                        pos = var.indexOf(61);
                    } while (pos <= 0);
                    if (pos <= 0) {
                        break;
                    }
                    String key = var.substring(0, pos);
                    String value = var.substring(pos + 1);
                    // Other keys are ignored, and a repeated key keeps its last value; a repeated
                    // name adds another list element while ret keeps the later file.
                    if (key.equals("name")) {
                        name = value.trim();
                    } else if (key.equals("file")) {
                        file = value.trim();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return list.size() > 0 ? (String[]) list.toArray(new String[list.size()]) : null;
    }
}
