// Stand-in for the Adyen Checkout SDK type com.adyen.checkout.components.core.Amount (the SDK is not served here).
// Only its name is used: the sum a checkout configuration may carry.
package com.adyen.checkout.components.core;

/**
 * Empty here, unlike the SDK's Amount, which carries a currency and a value.
 */
public class Amount {
}
