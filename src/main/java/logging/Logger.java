/*
 * Logging sink contract covering tagged messages, events with a priority and an optional error,
 * code-based log and error entries, and an explicit flush.
 */
package logging;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Logger {
    void logMessage(@NotNull String tag, @NotNull String message);

    void logEvent(@NotNull String tag, int priority, @NotNull String message, @Nullable Throwable error);

    void log(int code, @Nullable Throwable error);

    void logError(int code, @Nullable Throwable error);

    void flush();
}
