// Stand-in for the Adyen Checkout SDK type com.adyen.checkout.core.Environment (the SDK is not served here).
// Only its name is used: the server environment a checkout configuration points at.
package com.adyen.checkout.core;

/**
 * Empty here, unlike the SDK's Environment, which offers fixed server environments such as TEST.
 */
public class Environment {
}
