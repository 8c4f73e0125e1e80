// Stand-in for the crash recorder library (com.heepay.plugin.exception.CrashHandler): writes an uncaught exception's
// stack trace to a file in the app's files, then hands it on to the handler that was there before.
package com.heepay.plugin.exception;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler s_instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler m_previous;
    private File m_dir;

    public static CrashHandler getInstance() {
        return s_instance;
    }

    public void init(Context context) {
        m_dir = context.getFilesDir();
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            m_previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(m_dir, "crash-" + System.currentTimeMillis() + ".log")))) {
            ex.printStackTrace(out);
        } catch (Exception ignored) {
        }
        if (m_previous != null) {
            m_previous.uncaughtException(thread, ex);
        }
    }
}
