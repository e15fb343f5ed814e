package events;

/**
 * 已拉起支付
 */
public class PayOpenedEvent extends BaseEvent {
}
