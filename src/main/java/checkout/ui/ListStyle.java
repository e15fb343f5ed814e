/*
 * Two list presentation styles, named for a recycler view and a spinner, plus a cached entries
 * list built from values().
 */
package checkout.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ListStyle {
    RECYCLER_VIEW,
    SPINNER_VIEW;

    private static final EnumEntries<ListStyle> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<ListStyle> getEntries() {
        return $ENTRIES;
    }
}
