/*
 * Each call returns a new Logger with the same fixed Android log tag.
 */
package welvilio.logging;

public final class LoggerFactory {

    private LoggerFactory() {
    }

    public static Logger create() {
        return new Logger("Welvilio");
    }
}
