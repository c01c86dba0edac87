/*
 * loginPoll drives the retry loop on the caller's dispatcher and hands each request to askSignIn
 * on Dispatchers.IO; askSignIn turns one HTTP GET into true only for status 200.
 */
package app.dialogs

import android.app.Dialog
import com.norvovia.utils.ConfigUtils
import common.LogUtil
import common.ToastUtil
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private const val LOGIN_POLL_TIMES = 3
private const val LOGIN_POLL_INTERVAL = 1000L

/**
 * 用微信授权结果登录：每秒请求一次登录服务，直到它应答成功或次数用完，然后提示结果并关闭弹窗，返回是否登录成功。
 */
suspend fun loginPoll(accessToken: String, dialog: Dialog): Boolean {
    var signedIn = false
    for (i in 1..LOGIN_POLL_TIMES) {
        signedIn = withContext(Dispatchers.IO) { askSignIn(accessToken) }
        // Breaks on success or on the last try, so three failures sleep twice, about two seconds
        // in all, not three.
        if (signedIn || i == LOGIN_POLL_TIMES) break
        delay(LOGIN_POLL_INTERVAL)
    }
    // The toast and dismiss run on the caller's dispatcher, not IO, so the caller needs a
    // main-thread context.
    ToastUtil.show(if (signedIn) "登录成功" else "登录失败，请重试")
    dialog.dismiss()
    return signedIn
}

/**
 * Any non-200 status or IOException yields false, and the IOException is logged instead of thrown,
 * so the loop just retries.
 */
private fun askSignIn(accessToken: String): Boolean = try {
    val url = URL("${ConfigUtils.mAuthUrl}/login?accessToken=${URLEncoder.encode(accessToken, "UTF-8")}")
    val connection = url.openConnection() as HttpURLConnection
    try {
        connection.responseCode == HttpURLConnection.HTTP_OK
    } finally {
        connection.disconnect()
    }
} catch (e: IOException) {
    LogUtil.e("loginPoll", "login failed: $e")
    false
}
