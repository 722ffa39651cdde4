/*
 * One value, which ForegroundMonitor passes when the first activity starts.
 */
package welvilio.lifecycle;

public enum AppState {
    IN_FOREGROUND
}
