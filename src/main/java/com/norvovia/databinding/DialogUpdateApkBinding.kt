/*
 * Hand-written ViewBinding for the update-APK layout; inflate() is the only way to create one and
 * resolves the version, content and three button views up front.
 */
package com.norvovia.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.norvovia.R

class DialogUpdateApkBinding private constructor(
    private val rootView: View,
    val versionCodeTv: TextView,
    val contentTv: TextView,
    val downBtn: TextView,
    val cancelBtn: TextView,
    val browserUpdateBtn: TextView
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater): DialogUpdateApkBinding {
            // No parent is given, so layout params on the XML root are ignored; sizing is left to
            // whoever hosts the view.
            val root = inflater.inflate(R.layout.dialog_update_apk, null, false)
            return DialogUpdateApkBinding(
                root,
                root.requireViewById<TextView>(R.id.versionCodeTv),
                root.requireViewById<TextView>(R.id.contentTv),
                root.requireViewById<TextView>(R.id.downBtn),
                root.requireViewById<TextView>(R.id.cancelBtn),
                root.requireViewById<TextView>(R.id.browserUpdateBtn)
            )
        }
    }
}
