/*
 * Carries one boolean, gray, which stays false until the sender sets it.
 */
package events;

/**
 * 首页 tab 置灰
 */
public class HomeTabEvent extends BaseEvent {

    public boolean gray;
}
