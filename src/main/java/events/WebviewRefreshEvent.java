package events;

/**
 * 网页刷新
 */
public class WebviewRefreshEvent extends BaseEvent {
}
