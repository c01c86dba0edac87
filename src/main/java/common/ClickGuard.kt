/*
 * Process-wide click debounce shared by all callers.
 */
package common

object ClickGuard {
    private const val MIN_INTERVAL = 500L
    private var lastClickTime = 0L

    /**
     * 距上次有效点击不足 [MIN_INTERVAL] 毫秒时返回 true。
     */
    fun isFastClick(): Boolean {
        val now = System.currentTimeMillis()
        // Rejected clicks don't reset the clock: clicks at 0, 300 and 600 ms give false, true,
        // false.
        if (now - lastClickTime < MIN_INTERVAL) return true
        lastClickTime = now
        return false
    }
}
