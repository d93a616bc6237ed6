// Stand-in for the zlw recorder library's Logger: formatted logcat output.
package com.zlw.main.recorderlib.utils;

import android.util.Log;

import java.util.Locale;

public class Logger {

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, String.format(Locale.getDefault(), format, args));
    }
}
