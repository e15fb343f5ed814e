/*
 * Effect type in Kotlin's contract DSL. It can be narrowed by implies, which takes a boolean
 * condition and returns a ContractBlock.
 */
package contracts;

import kotlin.SinceKotlin;

import org.jetbrains.annotations.NotNull;

@SinceKotlin(
   version = "1.3"
)
@kotlin.internal.ContractsDsl
@ContractMarker
public interface ConditionalEffect extends ContractDeclaration {
   @ContractMarker
   @kotlin.internal.ContractsDsl
   @NotNull
   ContractBlock implies(boolean condition);
}
