/*
 * Checks H5TopicLiveActivity from start to end. It opens the activity through open(), loads the
 * page and registers the two JavaScript bridges. It also checks that each bridge's calls come back
 * to the page or start other apps. The activity and WebView are built lazily on first use in each
 * test.
 */
package com.norvovia.ui.web

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import app.webbridge.LingyeAndroidBridge
import app.webbridge.NewAndroidBridge
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class H5TopicLiveActivityTest {
    private val url = "https://live-cptapi.svc.example/home"

    /**
     * open() starts the activity from the application context, and that recorded intent is fed to
     * buildActivity, so the activity sees whatever extras open() set.
     */
    private val activity by lazy {
        val app = RuntimeEnvironment.getApplication()
        H5TopicLiveActivity.open(app, url)
        Robolectric.buildActivity(H5TopicLiveActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }
    /**
     * Assumes the WebView is the first child of the content view; the cast throws otherwise.
     */
    private val webView by lazy { activity.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView }

    private fun bridge(name: String) = shadowOf(webView).getJavascriptInterface(name)

    @Test
    fun pageShowsUrlWithJavaScriptAndBothBridges() {
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(bridge("NewAndroidInterface") is NewAndroidBridge)
        assertTrue(bridge("LingyeAndroidInterface") is LingyeAndroidBridge)
    }

    @Test
    fun rewardVideoAdResultReachesThePage() {
        val ad = bridge("LingyeAndroidInterface") as LingyeAndroidBridge
        // The three-argument call leaves extend empty, so "" is expected back.
        ad.cjLoadAnShowRewardVideoAd("r1", "u1")
        assertAdResult("r1", "u1", "")
        ad.cjLoadAnShowRewardVideoAd("r2", "u2", "e2")
        assertAdResult("r2", "u2", "e2")
    }

    /**
     * The result reaches the page as a javascript: URL whose single argument is a JSON object. The
     * wrapper is stripped and the body parsed, for example
     * loadAdResultCallback({"rewardId":"r1",...}). The result here reports no ad shown and no
     * reward.
     */
    private fun assertAdResult(rewardId: String, userId: String, extend: String) {
        val script = shadowOf(webView).lastLoadedUrl
        assertTrue(script, script.startsWith("javascript:loadAdResultCallback(") && script.endsWith(")"))
        val result = JSONObject(script.removePrefix("javascript:loadAdResultCallback(").removeSuffix(")"))
        assertEquals(listOf(rewardId, userId, extend), listOf(result["rewardId"], result["userId"], result["extend"]))
        assertFalse(result.getBoolean("adShown") || result.getBoolean("rewarded"))
    }

    @Test
    fun payBridgeOpensAlipayAndWithoutWeChatLaunchesNothing() {
        val pay = bridge("NewAndroidInterface") as NewAndroidBridge
        pay.jumpAlipay("alipays://platformapi/startapp?appId=1")
        val alipay = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, alipay.action)
        assertEquals(Uri.parse("alipays://platformapi/startapp?appId=1"), alipay.data)
        // From here startActivity throws when nothing resolves the intent. The next two jumpAlipay
        // calls, one with a null URL, must return without crashing the test.
        shadowOf(activity.application).checkActivities(true) // no app here handles alipays://
        pay.jumpAlipay("alipays://platformapi/startapp?appId=1")
        pay.jumpAlipay(null)

        pay.jumpWxApplet("gh_1", "pages/pay", "", 0)
        pay.closeWindow()
        // The Alipay intent was already taken at the start, so null means neither the mini program
        // call nor closeWindow launched anything, and the activity is still open.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }
}
