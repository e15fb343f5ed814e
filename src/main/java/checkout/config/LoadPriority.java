/*
 * Two-level loading priority in which each constant carries an int rank, INITIAL 1 and ALL 2, read
 * through getPriority.
 */
package checkout.config;

import androidx.annotation.RestrictTo;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public enum LoadPriority {
    INITIAL(1),
    ALL(2);

    /**
     * Cached immutable list of the constants for Kotlin's entries API, built once from values().
     */
    private static final EnumEntries<LoadPriority> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int priority;

    LoadPriority(int priority) {
        this.priority = priority;
    }

    @NotNull
    public static EnumEntries<LoadPriority> getEntries() {
        return $ENTRIES;
    }

    public final int getPriority() {
        return this.priority;
    }
}
