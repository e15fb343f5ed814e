package org.apache.commons.io.filefilter;

import java.lang.reflect.Field;
import java.util.function.Predicate;

import org.apache.commons.io.IOCase;

/**
 * A {@link Predicate} for a {@link NameFileFilter}.
 */
public final class NameFileFilterPredicate implements Predicate<String> {

    public final NameFileFilter filter;
    public final String name;

    public NameFileFilterPredicate(final NameFileFilter filter, final String name) {
        this.filter = filter;
        this.name = name;
    }

    @Override
    public boolean test(final String s) {
        // The name stays fixed, and each tested string is compared with it.
        // The filter's own IOCase is private, so it is read from its field.
        return ioCase(NameFileFilter.class, filter, "ioCase").checkEquals(name, s);
    }

    /**
     * The IOCase a commons-io name filter was built with, kept in its private field of the given name.
     */
    static <T> IOCase ioCase(final Class<T> type, final T filter, final String field) {
        try {
            final Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            return (IOCase) f.get(filter);
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
