/*
 * A checked exception with a fixed message; callers must declare or catch it.
 */
package gartaro.wakelockforus;

/** Thrown when no Activity is attached to the controller. */
public class WakeLockException extends Exception {
    public WakeLockException() {
        super("No activity attached");
    }
}
