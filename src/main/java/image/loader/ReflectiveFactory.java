/*
 * Factory that creates T through Class.newInstance on the stored class, so that class needs an
 * accessible no-argument constructor.
 */
package image.loader;

import androidx.annotation.NonNull;

public class ReflectiveFactory<T> implements Factory<T> {
    private Class<? extends T> type;

    public ReflectiveFactory(@NonNull Class<? extends T> cls) {
        this.type = cls;
    }

    @Override
    public T newInstance() throws IllegalAccessException, InstantiationException {
        return this.type.newInstance();
    }
}
