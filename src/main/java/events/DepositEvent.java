/*
 * Carries one string, payJson, which this class stores without parsing.
 */
package events;

/**
 * 押金支付
 */
public class DepositEvent extends BaseEvent {

    public String payJson;
}
