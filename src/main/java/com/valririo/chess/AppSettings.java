/*
 * Holds the game's user settings as one shared, lazily created instance whose public fields other
 * classes read and write directly. ChessApplication fills the fields from the default shared
 * preferences at startup and sets context. save writes them back under the same keys, so a key
 * renamed in one place must be renamed in the other.
 */
package com.valririo.chess;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class AppSettings {

    public int handicap;
    public int level;
    public boolean computerRed;
    public boolean computerBlack;
    public boolean musicOn;
    public boolean qipuVoice;
    public boolean playerFirst;
    public boolean limitTime;
    public int totalTime;
    public int overTime;
    public int autoPlayTime;
    /**
     * Set by ChessApplication.onCreate; while it is null, save writes nothing.
     */
    Context context;
    private static AppSettings instance;

    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    private AppSettings() {
    }

    /** The one setting for every server address the code names: system property "server.host", else the code's own. */
    public static String serverHost(String codeAddress) {
        return System.getProperty("server.host", codeAddress);
    }

    public final void save() {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("handicap", handicap);
            editor.putInt("level", level);
            editor.putBoolean("computerRed", computerRed);
            editor.putBoolean("computerBlack", computerBlack);
            // playerFirst is stored under the key "iFirst", which is also the key ChessApplication
            // reads it from.
            editor.putBoolean("iFirst", playerFirst);
            editor.putBoolean("musicOn", musicOn);
            editor.putBoolean("qipuVoice", qipuVoice);
            editor.putBoolean("limitTime", limitTime);
            editor.putInt("totalTime", totalTime);
            editor.putInt("overTime", overTime);
            editor.putInt("autoPlayTime", autoPlayTime);
            // commit writes synchronously and returns only once the preferences are stored.
            editor.commit();
        }
    }
}
