/*
 * Application entry that loads every setting from the default shared preferences into the
 * AppSettings instance before the base class's onCreate runs, with defaults for a first launch. It
 * also copies the bundled book.dat asset to external storage once. Settings and the copied file
 * are therefore in place before any activity starts.
 */
package com.valririo.chess;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import com.valririo.util.CommonApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 自定义的Application
 */
public class ChessApplication extends CommonApplication {

    @Override
    public void onCreate() {
        AppSettings settings = AppSettings.getInstance();
        // The application context outlives any activity, so AppSettings can keep it for later
        // saves.
        settings.context = getApplicationContext();
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(settings.context);

        // 对弈计算机
        settings.handicap = pref.getInt("handicap", 0);
        settings.level = pref.getInt("level", 1);
        settings.computerRed = pref.getBoolean("computerRed", false);
        settings.computerBlack = pref.getBoolean("computerBlack", true);
        // Read from "iFirst", the same key AppSettings.save writes for playerFirst.
        settings.playerFirst = pref.getBoolean("iFirst", true);

        // 其它游戏功能
        settings.musicOn = pref.getBoolean("musicOn", true);
        settings.qipuVoice = pref.getBoolean("qipuVoice", true);

        settings.limitTime = pref.getBoolean("limitTime", true);
        settings.totalTime = pref.getInt("totalTime", 30);
        settings.overTime = pref.getInt("overTime", 30);
        settings.autoPlayTime = pref.getInt("autoPlayTime", 3); // default 3 seconds

        File f = new File("/sdcard/smartchess/book.dat");
        // The copy runs only when the file is missing, so an existing book.dat is never
        // overwritten, even if the asset differs.
        if (!f.exists()) {
            // asset to sdcard file
            f.getParentFile().mkdirs();
            AssetManager am = getAssets();
            // try-with-resources closes both streams whether or not the copy succeeds.
            try (InputStream is = am.open("book.dat"); FileOutputStream fos = new FileOutputStream(f)) {
                byte[] data = new byte[8192];
                int n;
                // read returns -1 at end of stream; copying goes on in chunks of up to 8192 bytes
                // while it returns a positive count.
                while ((n = is.read(data)) > 0) {
                    fos.write(data, 0, n);
                }
            } catch (IOException e) {
                // A failed copy is logged and its partial file removed, so the next start copies
                // again; startup goes on.
                e.printStackTrace();
                f.delete();
            }
        }
        super.onCreate();
    }

}
