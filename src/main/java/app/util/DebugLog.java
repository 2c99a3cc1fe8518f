/*
 * Text helpers for building and writing Info-level log lines.
 */
package app.util;

import android.util.Log;

import java.util.Arrays;

/*
Function :
Small text helpers for log lines
 */

public final class DebugLog {

    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static StringBuilder builder(String prefix) {
        return new StringBuilder(prefix);
    }

    /**
     * Logs the prefix followed by the value under tag; arrays are written element by element.
     */
    public static void log(StringBuilder prefix, Object value, String tag) {
        // Only a long[] is expanded, as [1, 2]; other arrays go through String.valueOf. The prefix
        // builder itself is appended to, so reusing it makes the next line longer.
        String text = value instanceof long[] ? Arrays.toString((long[]) value) : String.valueOf(value);
        Log.i(tag, prefix.append(text).toString());
    }
}
