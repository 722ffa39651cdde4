/*
 * Installs itself in init as the process-wide default uncaught-exception handler, remembering the
 * previous one; each crash is logged with the package and thread name, then passed to that
 * previous handler.
 */
package com.fenmevik.baseproject.desktop;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    /**
     * Lazily created and synchronized, so every thread shares one instance.
     */
    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Call once before any crash: uncaughtException reads mContext, and a second call would record
     * this handler as its own previous one.
     */
    public void init(Context context) {
        mContext = context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", mContext.getPackageName() + " crashed in " + thread.getName(), ex);
        // Null when no default handler existed before init; then the exception is only logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
