/*
 * Robolectric tests for WechatAuthDialog.requestLogin: with WeChat missing the login tap only
 * toasts; a WeChat answer event goes to the content callback or through loginPoll to a local
 * server; cancel returns false.
 */
package app.dialogs

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.norvovia.R
import com.norvovia.serve
import com.norvovia.ui.web.H5TopicLiveActivity
import com.norvovia.utils.ConfigUtils
import com.norvovia.waitUntil
import com.vzan.lib_base.bean.MessageEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WechatAuthDialogTest {
    /**
     * Receives both the callback values and requestLogin's return values, in arrival order.
     */
    private val answers = mutableListOf<Any>()

    @Before
    fun openPage() {
        Robolectric.buildActivity(H5TopicLiveActivity::class.java).setup()
        Thread.sleep(600) // ClickGuard drops a click within 500 ms of the last one, whichever test made it
    }

    /** Asks for login as the app does: the dialog over the top activity; its answers land in [answers]. */
    private fun requestLogin(mode: Int): WechatAuthDialog {
        // The coroutine runs on the main looper; idling it runs requestLogin until it suspends
        // with the dialog shown.
        CoroutineScope(Dispatchers.Main).launch {
            answers.add(WechatAuthDialog.requestLogin("请先登录", mode) { answers.add(it) })
        }
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as WechatAuthDialog
    }

    @Test
    fun loginSaysWeChatIsNotInstalled() {
        val dialog = requestLogin(0)
        assertEquals("请先登录", dialog.requireViewById<TextView>(R.id.desTv).text.toString())
        dialog.requireViewById<View>(R.id.loginTv).performClick()
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast())
        // Tapping login stores 3 in mWxLoginGuidance even though WeChat is missing.
        assertEquals(3, ConfigUtils.mWxLoginGuidance.value)
        dialog.dismiss()
    }

    @Test
    fun weChatAnswerGoesToContentOrLoginPollAndCancelAnswersFalse() {
        val requests = mutableListOf<String>()
        val server = serve(200, "{}".toByteArray(), requests)
        try {
            // Points loginPoll at the local server, which answers 200.
            ConfigUtils.mAuthUrl = "http://127.0.0.1:${server.address.port}"
            ConfigUtils.mWxLoginGuidance.value = 3

            val contentDialog = requestLogin(1)
            // Code 655365 carries the WeChat answer; in mode 1 the code goes to the callback, then
            // requestLogin returns true.
            EventBus.getDefault().post(MessageEvent<String>(655365, "code-1"))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf<Any>("code-1", true), answers)
            assertFalse(contentDialog.isShowing)

            val pollDialog = requestLogin(0)
            EventBus.getDefault().post(MessageEvent<String>(655365, "code-2"))
            // In mode 0 the loading area shows while loginPoll runs.
            assertEquals(View.VISIBLE, pollDialog.requireViewById<View>(R.id.loadingLayout).visibility)
            waitUntil { !pollDialog.isShowing }
            assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
            // Only one request: the first 200 ends the polling, with the code sent as accessToken.
            assertEquals(listOf("/login?accessToken=code-2"), requests)
            assertEquals(true, answers.last())

            val cancelDialog = requestLogin(0)
            cancelDialog.requireViewById<View>(R.id.cancelTv).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Cancel makes requestLogin return false and closes the dialog.
            assertEquals(false, answers.last())
            assertFalse(cancelDialog.isShowing)
        } finally {
            server.stop(0)
        }
    }
}
