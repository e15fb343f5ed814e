/*
 * Carries a Weex JSCallback and a highlighted flag, both public fields.
 */
package events;

import org.apache.weex.bridge.JSCallback;

/**
 * 切换首页 tab 图标
 */
public class ChangeIconEvent extends BaseEvent {

    public JSCallback callback;
    public boolean highlighted;
}
