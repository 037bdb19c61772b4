// Stand-in for the dailystudio development library's Logger (not served here): logs through android.util.Log.
package com.dailystudio.development;

import android.util.Log;

public class Logger {

    public static void debug(String format, Object... args) {
        Log.d("Logger", String.format(format, args));
    }
}
