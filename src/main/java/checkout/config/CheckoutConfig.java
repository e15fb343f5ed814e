package checkout.config;

import androidx.annotation.RestrictTo;

import com.adyen.checkout.components.core.Amount;
import com.adyen.checkout.core.Environment;

import java.util.Locale;

/**
 * Settings read by checkout code. Amount may be null; every other getter is declared non-null.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface CheckoutConfig {
    @annotations.NotNull
    CheckoutStyle getStyle();

    boolean isEnabled();

    @annotations.NotNull
    Locale getLocale();

    @annotations.NotNull
    String getClientKey();

    @annotations.Nullable
    Amount getAmount();

    @annotations.NotNull
    Environment getEnvironment();
}
