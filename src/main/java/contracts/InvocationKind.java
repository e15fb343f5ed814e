/*
 * Says how many times a lambda passed to callsInPlace runs: at most once, at least once, exactly
 * once, or unknown. UNKNOWN is the default that DefaultImpls applies.
 */
package contracts;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import kotlin.SinceKotlin;

import org.jetbrains.annotations.NotNull;

@SinceKotlin(
   version = "1.3"
)
@kotlin.internal.ContractsDsl
@ContractMarker
public enum InvocationKind {
   @kotlin.internal.ContractsDsl
   AT_MOST_ONCE,
   @kotlin.internal.ContractsDsl
   AT_LEAST_ONCE,
   @kotlin.internal.ContractsDsl
   EXACTLY_ONCE,
   @kotlin.internal.ContractsDsl
   UNKNOWN;

   /**
    * Built once from values() and returned by getEntries.
    */
   private static final EnumEntries<InvocationKind> $ENTRIES = EnumEntriesKt.enumEntries(values());

   @NotNull
   public static EnumEntries<InvocationKind> getEntries() {
      return $ENTRIES;
   }
}
