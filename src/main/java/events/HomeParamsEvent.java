/*
 * Carries one map of string keys to arbitrary objects, null until assigned.
 */
package events;

import java.util.Map;

/**
 * 首页参数（粘性事件）
 */
public class HomeParamsEvent extends BaseEvent {

    public Map<String, Object> params;
}
