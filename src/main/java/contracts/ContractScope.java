/*
 * Declaration with no members, returned by callsInPlace in the contract DSL.
 */
package contracts;

import kotlin.SinceKotlin;

@SinceKotlin(
        version = "1.3"
)
@kotlin.internal.ContractsDsl
@ContractMarker
public interface ContractScope extends ContractDeclaration {
}
