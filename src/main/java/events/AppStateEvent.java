/*
 * Carries one boolean, isBackground, set by whoever posts the event.
 */
package events;

/**
 * 应用前后台切换
 */
public class AppStateEvent extends BaseEvent {

    public boolean isBackground;
}
