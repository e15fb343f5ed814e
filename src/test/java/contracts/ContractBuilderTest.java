/*
 * Checks ContractBuilder.DefaultImpls.callsInPlace$default through a proxy that records the kind
 * it receives. The int argument is a mask: with 2 set, the passed kind is replaced by UNKNOWN;
 * with 0, the passed EXACTLY_ONCE goes through unchanged. A non-null last argument makes the call
 * throw UnsupportedOperationException whose message ends with the method name.
 */
package contracts;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class ContractBuilderTest {
    /**
     * Set by the proxy on each call, so every assertion reads the kind from the call just made.
     */
    private InvocationKind seen;

    private final ContractBuilder builder = (ContractBuilder) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {ContractBuilder.class}, (proxy, method, args) -> {
                // args[1] is the kind argument of callsInPlace; the first argument is passed as
                // null throughout.
                seen = (InvocationKind) args[1];
                return null;
            });

    @Test
    public void defaultKindIsUnknownAndSuperCallsAreRefused() {
        ContractBuilder.DefaultImpls.callsInPlace$default(builder, null, InvocationKind.EXACTLY_ONCE, 2, null);
        assertSame(InvocationKind.UNKNOWN, seen);
        ContractBuilder.DefaultImpls.callsInPlace$default(builder, null, InvocationKind.EXACTLY_ONCE, 0, null);
        assertSame(InvocationKind.EXACTLY_ONCE, seen);
        try {
            ContractBuilder.DefaultImpls.callsInPlace$default(builder, null, null, 2, new Object());
        } catch (UnsupportedOperationException expected) {
            assertTrue(expected.getMessage().endsWith("callsInPlace"));
            return;
        }
        // Reached only when the non-null last argument did not throw.
        throw new AssertionError("super call accepted");
    }
}
