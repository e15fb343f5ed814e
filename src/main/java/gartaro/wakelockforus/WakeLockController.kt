/*
 * Reads and toggles the keep-screen-on flag on the window of whatever activity callers assign to
 * the activity property. Both public methods throw WakeLockException while that property is null.
 */
package gartaro.wakelockforus

import android.app.Activity
import android.view.WindowManager

class WakeLockController {
    var activity: Activity? = null

    /**
     * 获取屏幕常亮状态
     */
    private fun isKeepScreenOn(): Boolean {
        // Callers must check activity first, as getState and applyMessage do, or this throws
        // NullPointerException.
        val currentActivity = activity!!
        // 检查 FLAG_KEEP_SCREEN_ON
        val flags = currentActivity.window.attributes.flags
        // Masks out the one bit; a nonzero result means the flag is set.
        return (flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0
    }

    /**
     * 获取当前状态
     * @throws WakeLockException 未获取 activity
     */
    @Throws(WakeLockException::class)
    fun getState(): Messages.State {
        if (activity == null) {
            throw WakeLockException()
        }

        val state = Messages.State()
        state.setKeepScreenOn(isKeepScreenOn())
        return state
    }

    /**
     * 更新屏幕常亮状态
     * @throws WakeLockException 未获取 activity
     */
    @Throws(WakeLockException::class)
    fun applyMessage(message: Messages.ApplyMessage) {
        val currentActivity = activity ?: throw WakeLockException()

        val isOn = isKeepScreenOn()

        // A null keep-screen-on field throws NullPointerException, and the window flag changes
        // only when the requested state differs from the current one.
        if (message.getKeepScreenOn()!!) {
            if (!isOn) {
                currentActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        } else {
            if (isOn) {
                currentActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }
}
