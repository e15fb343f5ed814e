/*
 * Two mutable holders, one per direction, each wrapping a single keep-on flag behind a getter and
 * a setter.
 */
package gartaro.wakelockforus;

/** The messages WakeLockController reads and answers with. */
public class Messages {
    /** The screen's current keep-on state. */
    public static final class State {
        /**
         * A boxed Boolean, so it can also be null when never set, not only true or false.
         */
        private Boolean keepScreenOn;

        public Boolean getKeepScreenOn() {
            return keepScreenOn;
        }

        public void setKeepScreenOn(Boolean keepScreenOn) {
            this.keepScreenOn = keepScreenOn;
        }
    }

    /** A request to turn keep-on on or off. */
    public static final class ApplyMessage {
        private Boolean keepScreenOn;

        public Boolean getKeepScreenOn() {
            return keepScreenOn;
        }

        public void setKeepScreenOn(Boolean keepScreenOn) {
            this.keepScreenOn = keepScreenOn;
        }
    }
}
