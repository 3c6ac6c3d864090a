package com.valririo.util;

import android.app.Application;

/**
 * Base Application of the apps; ChessApplication loads the settings in its onCreate.
 */
public class CommonApplication extends Application {
}
