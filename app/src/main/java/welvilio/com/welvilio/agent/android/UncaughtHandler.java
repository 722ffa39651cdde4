package welvilio.com.welvilio.agent.android;

/** Logs a failure of an agent thread instead of letting it reach the app. */
final class UncaughtHandler implements Thread.UncaughtExceptionHandler {

    UncaughtHandler(AgentImpl agent) {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Only logs; the failed thread still ends and nothing restarts it.
        AgentImpl.logger.error("Agent thread " + thread.getName() + " failed", e);
    }
}
