package welvilio.logging;

public final class LoggerFactory {

    private LoggerFactory() {
    }

    public static Logger2 create() {
        return new Logger2("Welvilio");
    }
}
