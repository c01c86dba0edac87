/*
 * Hand-written ViewBinding for the privacy consent layout: inflate() builds the view tree and
 * looks up each named child once, and the private constructor makes inflate() the only way to get
 * one.
 */
package com.norvovia.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.norvovia.R
import com.norvovia.widget.StateButton

class DialogProtocolBinding private constructor(
    private val rootView: View,
    val titleTv: TextView,
    val contentTv: TextView,
    val linkTv: TextView,
    val disagreeBtn: TextView,
    val agreeBtn: StateButton,
    val agreeCheckBox: CheckBox
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DialogProtocolBinding {
            // Always inflates detached so parent only supplies layout params; the root is added by
            // hand when attachToParent is true, and nothing is added if parent is null.
            val root = inflater.inflate(R.layout.dialog_protocol, parent, false)
            if (attachToParent) parent?.addView(root)
            // requireViewById throws IllegalArgumentException when an id is missing, so a layout
            // that drops one of these views fails here at inflate time.
            return DialogProtocolBinding(
                root,
                root.requireViewById<TextView>(R.id.titleTv),
                root.requireViewById<TextView>(R.id.contentTv),
                root.requireViewById<TextView>(R.id.linkTv),
                root.requireViewById<TextView>(R.id.disagreeBtn),
                root.requireViewById<StateButton>(R.id.agreeBtn),
                root.requireViewById<CheckBox>(R.id.agreeCheckBox)
            )
        }
    }
}
