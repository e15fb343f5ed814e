package events;

/**
 * 需要绑定邮箱
 */
public class BindEmailEvent extends BaseEvent {
}
