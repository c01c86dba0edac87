/*
 * Minimal fragment whose whole view is a fresh WebView.
 */
package com.norvovia.ui.web.tbs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment

/**
 * X5 内核网页 Fragment 的位置；这里的 WebView 是系统 android.webkit.WebView。
 */
open class BaseTbsWebViewFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        WebView(requireContext())

    /**
     * Null before onCreateView or after the view is destroyed.
     */
    fun getWebView(): WebView? = view as? WebView
}
