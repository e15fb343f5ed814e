/*
 * Carries a message string and an int result code, both public fields.
 */
package events;

/**
 * 支付结果
 */
public class PayResultEvent extends BaseEvent {

    public String message;
    public int result;
}
