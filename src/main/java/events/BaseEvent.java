package events;

/**
 * 所有 EventBus 事件的父类
 */
public class BaseEvent {
}
