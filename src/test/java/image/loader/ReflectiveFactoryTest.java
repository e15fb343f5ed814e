/*
 * Checks that ReflectiveFactory builds a new object of its class on every newInstance call and
 * lets an InstantiationException through for a type that cannot be built, such as an interface.
 */
package image.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.ArrayList;

import org.junit.Test;

public class ReflectiveFactoryTest {
    @Test
    public void eachCallBuildsAFreshInstanceAndPassesConstructorFailuresOn() throws Exception {
        Factory<Object> factory = new ReflectiveFactory<>(ArrayList.class);
        Object a = factory.newInstance();
        assertEquals(ArrayList.class, a.getClass());
        // A second call returns a distinct instance, so nothing is cached.
        assertNotSame(a, factory.newInstance());
        try {
            new ReflectiveFactory<Runnable>(Runnable.class).newInstance();
        } catch (InstantiationException expected) {
            return;
        }
        // Reached only when the interface did not throw.
        throw new AssertionError("interface instantiated");
    }
}
