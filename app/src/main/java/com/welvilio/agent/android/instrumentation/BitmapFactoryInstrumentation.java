package com.welvilio.agent.android.instrumentation;

/** Instrumentation of BitmapFactory decodes. */
public final class BitmapFactoryInstrumentation {

    /**
     * No instances; only the static reset is used.
     */
    private BitmapFactoryInstrumentation() {
    }

    /** Clears the decode timings; none are kept here, as no class rewriter inserts the decode wrappers. */
    public static void reset() {
    }
}
