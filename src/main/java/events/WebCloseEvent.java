package events;

/**
 * 网页关闭
 */
public class WebCloseEvent extends BaseEvent {
}
