package events;

/**
 * 应用事件（BaseActivity 收到后检查版本更新）
 */
public class AppEvent extends BaseEvent {
}
