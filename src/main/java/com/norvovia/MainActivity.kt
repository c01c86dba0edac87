/*
 * Launcher activity: reads the stored consent flag on each creation and opens the web home page
 * from the flavor config, either at once or from the privacy dialog's agree callback.
 */
package com.norvovia

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.dialogs.PrivacyProtocolDialog
import com.norvovia.flutter.navigation.FlutterFlavorConfigFactory
import com.norvovia.ui.web.H5TopicLiveActivity
import common.PrivacyStore

/**
 * 启动页：未同意隐私协议时先弹出协议弹窗，同意后进入首页。
 */
class MainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (PrivacyStore.isPrivacyAgreed()) {
            openHome()
        } else {
            PrivacyProtocolDialog(this) { openHome() }.show()
        }
    }

    private fun openHome() {
        H5TopicLiveActivity.open(this, FlutterFlavorConfigFactory.create().blueIndexUrl)
        // Finishing removes this launcher, so back from the home page does not return here.
        finish()
    }
}
