/*
 * Entry point of the contract DSL. Its methods create returns, implies and callsInPlace
 * declarations, and DefaultImpls supplies the default-argument bridge for callsInPlace when it is
 * called from Java.
 */
package contracts;

import kotlin.Function;
import kotlin.SinceKotlin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SinceKotlin(
        version = "1.3"
)
@kotlin.internal.ContractsDsl
@ContractMarker
public interface ContractBuilder {

  @kotlin.internal.ContractsDsl
  @NotNull
  ReturnsEffect returnsValue(@Nullable Object value);

  @kotlin.internal.ContractsDsl
  @NotNull
  <R> ContractScope callsInPlace(@NotNull Function<? extends R> lambda, @NotNull InvocationKind kind);

  @kotlin.internal.ContractsDsl
  @NotNull
  ReturnsEffect returns();

  @kotlin.internal.ContractsDsl
  @NotNull
  ImpliesEffect implies();

  /**
   * Holds the static bridge used when callsInPlace is called without an explicit kind.
   */
  static final class DefaultImpls {
    // Bit 2 of the mask selects the default kind, UNKNOWN.
    public static ContractScope callsInPlace$default(ContractBuilder builder, Function function, InvocationKind kind, int mask, Object superMarker) {
      // A non-null marker means a super call, which this bridge rejects.
      if (superMarker != null) {
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: callsInPlace");
      }
      // For example, mask 2 ignores the passed kind and forwards UNKNOWN, while mask 0 forwards
      // kind unchanged.
      return builder.callsInPlace(function, (mask & 2) != 0 ? InvocationKind.UNKNOWN : kind);
    }
  }
}
