/*
 * Carries one boolean, forceExit, which defaults to false when not set.
 */
package events;

/**
 * 登录成功
 */
public class LoginSuccessEvent extends BaseEvent {

    public boolean forceExit;
}
