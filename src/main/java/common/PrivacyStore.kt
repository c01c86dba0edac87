/*
 * Keeps the flag in the private prefs file privacy; apply() writes to disk asynchronously, but
 * later reads already see true. Needs AppContextHolder initialized.
 */
package common

import android.content.Context

/**
 * 隐私协议同意状态。
 */
object PrivacyStore {
    private const val KEY_AGREED = "privacy_agreed"

    private fun prefs() = AppContextHolder.getContext().getSharedPreferences("privacy", Context.MODE_PRIVATE)

    fun isPrivacyAgreed(): Boolean = prefs().getBoolean(KEY_AGREED, false)

    fun setPrivacyAgreed() {
        prefs().edit().putBoolean(KEY_AGREED, true).apply()
    }
}
