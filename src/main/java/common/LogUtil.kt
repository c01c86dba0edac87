/*
 * Forwards to android.util.Log; log() writes debug output under the fixed tag LogUtil.
 */
package common

import android.util.Log

object LogUtil {
    private const val TAG = "LogUtil"

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun log(msg: String) {
        Log.d(TAG, msg)
    }
}
