/*
 * Hand-written ViewBinding for the WeChat authorization layout, exposing its text views and the
 * nested loading area; inflate() is the only factory.
 */
package com.norvovia.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.norvovia.R

class DialogViewWechatAuthorizationBinding private constructor(
    private val rootView: View,
    val desTv: TextView,
    val cancelTv: TextView,
    val loginTv: TextView,
    val loadingLayout: LayoutLoadingBinding
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater): DialogViewWechatAuthorizationBinding {
            val root = inflater.inflate(R.layout.dialog_view_wechat_authorization, null, false)
            return DialogViewWechatAuthorizationBinding(
                root,
                root.requireViewById<TextView>(R.id.desTv),
                root.requireViewById<TextView>(R.id.cancelTv),
                root.requireViewById<TextView>(R.id.loginTv),
                LayoutLoadingBinding(root.requireViewById<View>(R.id.loadingLayout))
            )
        }
    }
}
