// Stand-in for the JPush push service, which is not rebuilt here: init only records that push
// was started; no messages ever arrive.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * setDebugMode must run before init, because debugMode only decides whether init writes its one
 * log line.
 */
public class JPushInterface {
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (debugMode) {
            Log.d("JPush", "push stand-in started for " + context.getPackageName());
        }
    }
}
