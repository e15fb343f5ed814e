package events;

/**
 * 需要绑定手机
 */
public class BindMobileEvent extends BaseEvent {
}
