package events;

/**
 * 刷新页面
 */
public class RefreshEvent extends BaseEvent {
}
