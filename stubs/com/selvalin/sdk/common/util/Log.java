// Stand-in for the channel framework's logging helper (com.selvalin.sdk.common.util.Log), onto android.util.Log.
package com.selvalin.sdk.common.util;

public class Log {
    public static void d(String msg) {
        android.util.Log.d("channel", msg);
    }
}
