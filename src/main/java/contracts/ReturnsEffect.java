/*
 * Conditional effect type returned by returns and returnsValue; it adds no members.
 */
package contracts;

import kotlin.SinceKotlin;

@SinceKotlin(
   version = "1.3"
)
@kotlin.internal.ContractsDsl
@ContractMarker
public interface ReturnsEffect extends ConditionalEffect {
}
