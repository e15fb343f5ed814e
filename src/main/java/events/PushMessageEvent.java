package events;

/**
 * 收到推送消息
 */
public class PushMessageEvent extends BaseEvent {
}
