/*
 * Robolectric tests for UpdateDialog against a local HTTP server: one downloads a 50,000-byte APK
 * and checks progress text, the installer intent and the saved file; the other forces the update,
 * fails with 404 and checks button restore, the browser confirmation and app exit.
 */
package app.dialogs

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.norvovia.R
import com.norvovia.bean.UpdateVersionEntity
import com.norvovia.serve
import com.norvovia.ui.web.H5TopicLiveActivity
import com.norvovia.waitUntil
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateDialogTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A started web page activity to host the dialogs.
     */
    private val activity = Robolectric.buildActivity(H5TopicLiveActivity::class.java).setup().get()

    /**
     * Builds and shows an update dialog for version 2.0 with the given mode and download URL.
     */
    private fun show(upgradeStatus: Int, url: String) =
        UpdateDialog(activity, UpdateVersionEntity(upgradeStatus, UpdateVersionEntity.Detail("2.0", "修复问题", url)))
            .apply { show() }

    private fun UpdateDialog.text(id: Int) = requireViewById<TextView>(id)

    @Test
    fun downloadShowsProgressThenStartsTheInstaller() {
        // Byte i holds i as a byte, so a truncated or reordered download shows up in the array
        // comparison.
        val apk = ByteArray(50_000) { it.toByte() }
        // The server answers 200 with these bytes; their known length lets the percentage reach
        // 100.
        val server = serve(200, apk)
        try {
            val dialog = show(1, "http://127.0.0.1:${server.address.port}/app.apk")
            assertEquals("版本 2.0", dialog.text(R.id.versionCodeTv).text.toString())
            assertEquals("修复问题", dialog.text(R.id.contentTv).text.toString())
            val down = dialog.text(R.id.downBtn)
            val shown = mutableListOf<String>()
            // Records each text the download button shows, to check the end of its progress
            // sequence.
            down.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    shown.add(s.toString())
                }
            })
            down.performClick()
            // The dialog closes itself once the download succeeds.
            waitUntil { !dialog.isShowing }

            // The last progress text is 100% before the completion text.
            assertEquals(listOf("已下载100%", "下载完成"), shown.takeLast(2))
            // The installer starts from the application context, so it is read from the
            // application's shadow, not the activity's.
            val install = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            // The URI authority is the package name plus .fileprovider, and the file name carries
            // version 2.0.
            assertEquals("content://com.norvovia.fileprovider/files/exampleapp_update_v2.0.apk", install.dataString)
            assertArrayEquals(apk, File(app.filesDir, "exampleapp_update_v2.0.apk").readBytes())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun failedDownloadRestoresButtonsBrowserAsksFirstForcedCancelExits() {
        // A 404 makes the download fail.
        val server = serve(404, ByteArray(0))
        val url = "http://127.0.0.1:${server.address.port}/missing.apk"
        try {
            val dialog = show(2, url)
            val cancel = dialog.text(R.id.cancelBtn)
            val down = dialog.text(R.id.downBtn)
            // upgradeStatus 2 forces the update, so the cancel button offers to exit the app.
            assertEquals("退出应用", cancel.text.toString())
            down.performClick()
            // Cancel is hidden while downloading.
            assertEquals(View.GONE, cancel.visibility)
            // The download button is enabled again once the failure comes back.
            waitUntil { down.isEnabled }
            // The toast text matches the format VersionUpdateUtils.downloadFile passes to onError.
            assertEquals("下载失败：HTTP 404", ShadowToast.getTextOfLatestToast())
            assertEquals(View.VISIBLE, cancel.visibility)
            assertEquals("立即更新", down.text.toString())

            dialog.text(R.id.browserUpdateBtn).performClick()
            val confirm = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("是否打开外部浏览器更新？", shadowOf(confirm).message.toString())
            // Nothing is started before the confirmation is accepted.
            assertEquals(null, shadowOf(activity).nextStartedActivity)
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Runs the main-thread work queued by the button press so the browser intent is
            // started.
            shadowOf(Looper.getMainLooper()).idle()
            val browser = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, browser.action)
            assertEquals(Uri.parse(url), browser.data)

            // In forced mode cancel closes the dialog, finishes the activities and kills the
            // process.
            cancel.performClick()
            assertFalse(dialog.isShowing)
            assertTrue(activity.isFinishing)
            assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        } finally {
            server.stop(0)
        }
    }
}
