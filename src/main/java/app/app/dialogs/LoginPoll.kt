package app.dialogs

import android.app.Dialog
import com.norvovia.utils.ConfigUtils
import common.LogUtil
import common.ToastUtil
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private const val LOGIN_POLL_TIMES = 3
private const val LOGIN_POLL_INTERVAL = 1000L

/**
 * 用微信授权结果登录：每秒请求一次登录服务，直到它应答或次数用完，然后提示结果并关闭弹窗。
 */
suspend fun loginPoll(accessToken: String, dialog: Dialog) {
    var answer: String? = null
    for (i in 1..LOGIN_POLL_TIMES) {
        answer = withContext(Dispatchers.IO) { requestLogin(accessToken) }
        if (answer != null) break
        if (i < LOGIN_POLL_TIMES) delay(LOGIN_POLL_INTERVAL)
    }
    ToastUtil.show(if (answer != null) "登录成功" else "登录失败，请重试")
    dialog.dismiss()
}

private fun requestLogin(accessToken: String): String? = try {
    val url = URL("${ConfigUtils.mAuthUrl}/login?accessToken=${URLEncoder.encode(accessToken, "UTF-8")}")
    val connection = url.openConnection() as HttpURLConnection
    try {
        if (connection.responseCode == HttpURLConnection.HTTP_OK) connection.inputStream.bufferedReader().readText() else null
    } finally {
        connection.disconnect()
    }
} catch (e: Exception) {
    LogUtil.e("loginPoll", "login failed: $e")
    null
}
