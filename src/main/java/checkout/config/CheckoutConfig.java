/*
 * Read-only settings contract for an Adyen-based checkout, restricted to the library group, that
 * exposes display and connection settings.
 */
package checkout.config;

import androidx.annotation.RestrictTo;

import com.adyen.checkout.components.core.Amount;
import com.adyen.checkout.core.Environment;

import java.util.Locale;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface CheckoutConfig {
    @org.jetbrains.annotations.NotNull
    CheckoutStyle getStyle();

    boolean isEnabled();

    @org.jetbrains.annotations.NotNull
    Locale getLocale();

    @org.jetbrains.annotations.NotNull
    String getClientKey();

    /**
     * This is the only nullable getter, so callers must handle a missing Amount.
     */
    @org.jetbrains.annotations.Nullable
    Amount getAmount();

    @org.jetbrains.annotations.NotNull
    Environment getEnvironment();
}
