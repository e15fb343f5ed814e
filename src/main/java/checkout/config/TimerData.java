/*
 * Immutable pair of remaining milliseconds and an int progress value. It has Kotlin data-class
 * style copying, component accessors, and equality and hashing over both fields.
 */
package checkout.config;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class TimerData {
    private final long millisUntilFinished;
    private final int progress;

    public TimerData(long millisUntilFinished, int progress) {
        this.millisUntilFinished = millisUntilFinished;
        this.progress = progress;
    }

    // Bit 1 of the mask keeps this instance's millis, bit 2 keeps its progress.
    public static TimerData copy$default(TimerData timerData, long millisUntilFinished, int progress, int mask, Object marker) {
        // A set bit keeps the current field and a clear bit uses the argument. For example, mask 1
        // with millis 0 and progress 50 returns this instance's millis with progress 50. The
        // marker is ignored.
        return timerData.copy((mask & 1) != 0 ? timerData.millisUntilFinished : millisUntilFinished,
                (mask & 2) != 0 ? timerData.progress : progress);
    }

    /**
     * component1 and component2 return the fields in constructor order, for destructuring.
     */
    public final long component1() {
        return this.millisUntilFinished;
    }

    public final int component2() {
        return this.progress;
    }

    @org.jetbrains.annotations.NotNull
    public final TimerData copy(long millisUntilFinished, int progress) {
        return new TimerData(millisUntilFinished, progress);
    }

    /**
     * Returns the same value as component1, so the two can be used in place of each other.
     */
    public final long getRemainingMillis() {
        return this.millisUntilFinished;
    }

    public final int getCurrentProgress() {
        return this.progress;
    }

    @Override
    public boolean equals(@org.jetbrains.annotations.Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TimerData)) {
            return false;
        }
        TimerData timerData = (TimerData) other;
        // Compares millis first, then progress. Both must match, which keeps equals consistent
        // with hashCode.
        if (this.millisUntilFinished != timerData.millisUntilFinished) {
            return false;
        }
        return this.progress == timerData.progress;
    }

    @Override
    public int hashCode() {
        // Combines both fields as 31 * hash(millis) + hash(progress). For example, millis 1000 and
        // progress 5 give 1000 * 31 + 5 = 31005.
        return (Long.hashCode(this.millisUntilFinished) * 31) + Integer.hashCode(this.progress);
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public String toString() {
        return "TimerData(millisUntilFinished=" + this.millisUntilFinished + ", progress=" + this.progress + ')';
    }
}
