/*
 * Carries one Weex JSCallback, which is null until the poster assigns it.
 */
package events;

import org.apache.weex.bridge.JSCallback;

/**
 * 携带 Weex 回调（未读消息数）
 */
public class JsCallbackEvent extends BaseEvent {

    public JSCallback callback;
}
