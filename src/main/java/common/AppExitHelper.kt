/*
 * Finishes each tracked activity, then kills the current process.
 */
package common

import android.os.Process

object AppExitHelper {
    /**
     * 关闭所有页面并结束进程。
     */
    fun exitApp() {
        // Iterates a copy because destroy callbacks remove entries from the live list.
        AppContextHolder.activities.toList().forEach { it.finish() }
        Process.killProcess(Process.myPid())
    }
}
