/*
 * Receivers must implement all four methods; each receives the BaseEvent supertype, so subclasses
 * need a cast.
 */
package events;

/**
 * EventBus 2 的四种订阅方法
 */
public interface EventListener {

    void onEvent(BaseEvent event);

    void onEventMainThread(BaseEvent event);

    void onEventBackgroundThread(BaseEvent event);

    void onEventAsync(BaseEvent event);
}
