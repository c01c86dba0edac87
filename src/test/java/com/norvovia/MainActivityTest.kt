/*
 * Robolectric tests for the launcher flow: first launch shows the privacy dialog, agreeing stores
 * consent and opens the home page, a later launch skips the dialog, and the dialog's box, links
 * and disagree button behave as checked.
 */
package com.norvovia

import android.app.Activity
import android.text.Spanned
import android.text.style.ClickableSpan
import app.dialogs.PrivacyProtocolDialog
import com.norvovia.ui.web.H5TopicLiveActivity
import common.PrivacyStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /** Starts the launcher activity as Android does, from the package's launch intent. */
    private fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        // Uses the manifest's launch intent, so the test also fails if MainActivity stops being
        // the launcher.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun assertOpened(activity: Activity, url: String) {
        // Takes the next activity started from this activity and checks it is the web page with
        // the given url extra.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(H5TopicLiveActivity::class.java.name, intent.component?.className)
        assertEquals(url, intent.getStringExtra("url"))
    }

    @Test
    fun firstLaunchAsksConsentThenLaterLaunchesGoStraightHome() {
        val first = launch()
        val dialog = ShadowDialog.getLatestDialog() as PrivacyProtocolDialog
        assertEquals("欢迎使用Norvovia", dialog.getBinding().titleTv.text.toString())
        assertTrue(dialog.getBinding().contentTv.text.contains("使用Norvovia！"))
        // Ticking the box enables and selects the agree button.
        dialog.getBinding().agreeCheckBox.performClick()
        assertTrue(dialog.getBinding().agreeBtn.isEnabled && dialog.getBinding().agreeBtn.isSelected)
        dialog.getBinding().agreeBtn.performClick()

        assertTrue(PrivacyStore.isPrivacyAgreed())
        assertFalse(dialog.isShowing)
        // The home URL comes from the flavor config's blueIndexUrl.
        assertOpened(first, "https://live-cptapi.svc.example/home")

        val later = launch()
        // Still only the first launch's dialog: stored consent skips it on the second launch.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertOpened(later, "https://live-cptapi.svc.example/home")
    }

    @Test
    fun consentNeedsTheBoxLinksOpenPagesAndThirdDisagreeCloses() {
        val activity = launch()
        val dialog = ShadowDialog.getLatestDialog() as PrivacyProtocolDialog
        val binding = dialog.getBinding()

        // Agree without the box ticked only toasts and keeps the dialog open.
        binding.agreeBtn.performClick()
        assertEquals("请先阅读并勾选同意《用户协议》和《隐私协议》", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertFalse(PrivacyStore.isPrivacyAgreed())

        // The link text carries two clickable spans, user agreement first, then privacy agreement.
        val links = (binding.linkTv.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        links[0].onClick(binding.linkTv)
        assertOpened(activity, "https://app.example/live/page/protocol?id=com.exampleapp.tool&type=userAgreement")
        links[1].onClick(binding.linkTv)
        assertOpened(activity, "https://app.example/live/page/protocol?id=com.exampleapp.tool&type=privacyAgreement")

        // Disagree escalates: first a consent toast, then a warning, and the third press finishes
        // the activity.
        binding.disagreeBtn.performClick()
        assertEquals("需要获取您的同意，才可继续使用。", ShadowToast.getTextOfLatestToast())
        binding.disagreeBtn.performClick()
        assertEquals("再按一次退出App", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        binding.disagreeBtn.performClick()
        assertTrue(activity.isFinishing)
    }
}
