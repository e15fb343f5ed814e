/*
 * Starts a Flutter engine from the engine group held by FlutterBridge. Its initial route is tagged
 * with a fresh random channel id, and the engine can be cached under that id. The id is returned
 * with the engine so the caller can refer to it later.
 */
package com.braredex.uhouzz.flutter

import android.content.Context
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import java.util.UUID

object EngineFactory {
    fun createEngine(
        context: Context,
        route: String,
        entryPoint: String = "uhomesApp",
        registerEngine: Boolean = false
    ): Pair<FlutterEngine, String> {
        val channelId = UUID.randomUUID().toString()
        // Appends the id as a query parameter: /home becomes /home?channel=<id>, and /home?a=1
        // becomes /home?a=1&channel=<id>.
        val routeWithChannel = if (route.contains("?")) {
            "$route&channel=$channelId"
        } else {
            "$route?channel=$channelId"
        }
        val flutterInjector = FlutterInjector.instance()
        val bundlePath = flutterInjector.flutterLoader().findAppBundlePath()
        val dartEntrypoint =
            DartExecutor.DartEntrypoint(bundlePath, entryPoint)
        val engine = FlutterBridge.getInstance()
            .engineGroup
            .createAndRunEngine(
                context,
                dartEntrypoint,
                routeWithChannel
            )
        // Removes the checkout plugin from this engine only, and any exception is swallowed.
        try {
            engine.plugins.remove(com.adyen.checkout.flutter.AdyenCheckoutPlugin::class.java)
        } catch (e: Exception) {
            // 失败时忽略
        }
        if (registerEngine) {
            FlutterEngineCache.getInstance().put(channelId, engine)
        }
        return Pair(engine, channelId)
    }
}
