/*
 * Wraps one named MethodChannel on the given engine and answers Dart calls on it. Incoming calls
 * go first to three built-in methods, then to the caller-supplied handlers looked up by method
 * name, and any other call gets notImplemented. Native code can push calls to Dart with
 * invokeMethod, and dispose detaches the handler.
 */
package com.braredex.uhouzz.flutter

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Flutter ↔ Native MethodChannel 双向桥接的公共抽象。
 *
 * [extraHandlers]：宿主侧声明页特有的方法。key 是方法名，value 是 handler。handler 内部
 * 应调 [result.success] / [result.error] / [result.notImplemented]。
 *
 * dispose 后回调已从 channel 卸载。
 */
class ChannelBridge(
    private val engine: FlutterEngine,
    private val channelName: String,
    private val dismissCallback: (() -> Unit)? = null,
    private val extraHandlers: Map<String, (Any?, MethodChannel.Result) -> Unit> = emptyMap()
) {
    private val channel =
        MethodChannel(engine.dartExecutor.binaryMessenger, channelName)

    init {
        // The handler is registered in the constructor, so calls can arrive as soon as the object
        // exists.
        channel.setMethodCallHandler { call: MethodCall, result: MethodChannel.Result ->
            handleMethodCall(call, result)
        }
    }

    private fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Built-ins are checked first, so an extra handler keyed dismiss, emit or onStart is never
        // reached.
        if (handleBuiltinMethod(call.method, call.arguments, result)) return
        extraHandlers[call.method]?.let {
            it(call.arguments, result)
            return
        }
        result.notImplemented()
    }

    /** 公共方法集：dismiss + emit + onStart。命中后 result 已回填，返回 true。 */
    private fun handleBuiltinMethod(
        method: String,
        arguments: Any?,
        result: MethodChannel.Result
    ): Boolean = when (method) {
        "dismiss" -> {
            dismissCallback?.invoke()
            result.success(null)
            true
        }
        "emit" -> {
            val args = arguments as? Map<*, *>
            val type = args?.get("type") as? String
            val route = args?.get("route") as? String
            // If type or route is missing or not a string, no event is sent, but the call still
            // replies with success.
            if (type != null && route != null) {
                FlutterBridge.getInstance().emitEvent(type, route)
            }
            result.success(null)
            true
        }
        "onStart" -> {
            FlutterBridge.getInstance().sendInitApp()
            result.success(null)
            true
        }
        else -> false
    }

    fun invokeMethod(method: String, arguments: Any?) {
        // No result callback is passed, so any reply from Dart is ignored.
        channel.invokeMethod(method, arguments)
    }

    fun dispose() {
        channel.setMethodCallHandler(null)
    }
}
