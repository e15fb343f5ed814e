/*
 * Opt-in marker annotation, so APIs that carry it require callers to opt in. It is kept in class
 * files but is not visible at runtime.
 */
package contracts;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.RequiresOptIn;
import kotlin.SinceKotlin;

@kotlin.annotation.MustBeDocumented
@kotlin.annotation.Retention(kotlin.annotation.AnnotationRetention.BINARY)
@Retention(RetentionPolicy.CLASS)
@Documented
@RequiresOptIn
@SinceKotlin(
   version = "1.3"
)
public @interface ContractMarker {
}
