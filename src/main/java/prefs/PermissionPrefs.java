/*
 * Persists the floating-window permission prompt state and the time of the last prompt in SPUtils
 * preferences. Each getter falls back to 0 when nothing is stored, so a fresh install reads as not
 * yet chosen and never asked.
 */
package prefs;

import com.blankj.utilcode.util.SPUtils;

/**
 * 悬浮窗权限询问状态：0 未选择，1 已允许，2 已拒绝；以及上次询问时间
 */
public class PermissionPrefs {

    private static final String KEY_STATE = "float_window_permission_state";
    private static final String KEY_LAST_ASK_TIME = "float_window_permission_last_ask_time";

    public static int getState() {
        return SPUtils.getInstance().getInt(KEY_STATE, 0);
    }

    public static void setState(int state) {
        SPUtils.getInstance().put(KEY_STATE, state);
    }

    public static long getLastAskTime() {
        return SPUtils.getInstance().getLong(KEY_LAST_ASK_TIME, 0L);
    }

    public static void setLastAskTime(long time) {
        SPUtils.getInstance().put(KEY_LAST_ASK_TIME, time);
    }
}
