/*
 * Contract declaration with no members, returned by ConditionalEffect.implies.
 */
package contracts;

import kotlin.SinceKotlin;

@SinceKotlin(
        version = "1.3"
)
@kotlin.internal.ContractsDsl
@ContractMarker
public interface ContractBlock extends ContractDeclaration {
}
