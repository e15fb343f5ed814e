// Stand-in for the Adyen Checkout Flutter plugin class (billing: the SDK is not served here). It opens
// no channel, so Dart's payment calls are never answered as paid.
package com.adyen.checkout.flutter;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class AdyenCheckoutPlugin implements FlutterPlugin {
}
