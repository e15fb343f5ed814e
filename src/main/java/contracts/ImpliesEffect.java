/*
 * Conditional effect type returned by ContractBuilder.implies; it adds no members.
 */
package contracts;

import kotlin.SinceKotlin;

@SinceKotlin(
   version = "1.3"
)
@kotlin.internal.ContractsDsl
@ContractMarker
public interface ImpliesEffect extends ConditionalEffect {
}
