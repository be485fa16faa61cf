// Stand-in for the Fabric SDK's main class: gives the logger, which writes to android.util.Log.
package io.fabric.sdk.android;

import android.util.Log;

public class c {
    private static final Logger logger = new Logger();

    public static Logger h() {
        return logger;
    }

    public static class Logger {
        public void e(String tag, String msg, Throwable t) {
            Log.e(tag, msg, t);
        }

        public void a(String tag, String msg) {
            Log.d(tag, msg);
        }
    }
}
