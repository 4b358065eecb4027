/*
 * String, number and bitrate helpers, plus a relay for activity results. startActivityForResult
 * keeps a single callback and launches from LaunchActivity.instance with request code 1.
 * LaunchActivity passes results for that code back to onActivityResult, which calls the kept
 * callback.
 */
package misadex.ira.music;

import android.app.Activity;
import android.content.Intent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Helper {
    static final int REQUEST_CODE = 1;

    private static OnResultActivity onResult;

    public interface OnResultActivity {
        void onActivityResult(Intent data, boolean cancel);
    }

    /**
     * The first group of the first match, or null.
     */
    public static String extractPattern(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * 0 when s is not a number.
     */
    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * kbit/s of a file of size bytes that plays for duration seconds.
     */
    public static long bitrate(int duration, long size) {
        // Integer arithmetic truncates at each step: 250000 bytes over 10 s give 2000000, then
        // 2000, then 200. A duration of 0 throws ArithmeticException.
        return size * 8 / 1000 / duration;
    }

    /**
     * Starts intent from the running LaunchActivity; its result goes to onResult.
     */
    public static void startActivityForResult(Intent intent, OnResultActivity onResult) {
        // There is one slot, so a second call before the first result arrives replaces the first
        // callback.
        Helper.onResult = onResult;
        LaunchActivity.instance.startActivityForResult(intent, REQUEST_CODE);
    }

    static void onActivityResult(int resultCode, Intent data) {
        // Any result code other than RESULT_OK, including RESULT_CANCELED, is reported with cancel
        // set to true.
        if (onResult != null) onResult.onActivityResult(data, resultCode != Activity.RESULT_OK);
    }
}
