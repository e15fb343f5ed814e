/*
 * Produces a T on demand and declares the reflection exceptions that creating it may throw.
 */
package image.loader;

public interface Factory<T> {
    T newInstance() throws IllegalAccessException, InstantiationException;
}
