package com.drateno.chat.utils;

import android.util.Log;

public class Logger {

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
