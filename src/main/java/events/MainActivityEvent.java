package events;

/**
 * 打开首页
 */
public class MainActivityEvent extends BaseEvent {
}
