/*
 * Root type with no members, extended by the effect, block and scope types of the contract DSL.
 */
package contracts;

import kotlin.SinceKotlin;

@SinceKotlin(
        version = "1.3"
)
@kotlin.internal.ContractsDsl
@ContractMarker
public interface ContractDeclaration {
}
