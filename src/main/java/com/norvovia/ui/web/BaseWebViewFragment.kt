/*
 * Hosts one WebView per view creation: onCreateView builds it with JavaScript on, exposes two
 * bridge objects to page scripts, wraps it in a WebViewController and loads the url argument set
 * by newInstance.
 */
package com.norvovia.ui.web

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import app.webbridge.LingyeAndroidBridge
import app.webbridge.NewAndroidBridge

/**
 * 显示网页的 Fragment，开启 JavaScript 并注册两个 JS 桥。
 */
open class BaseWebViewFragment : Fragment() {

    /**
     * Null until onCreateView has run; replaced with a new controller each time the view is
     * recreated.
     */
    private var webViewController: WebViewController? = null

    fun getWebViewController(): WebViewController? = webViewController

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(requireContext())
        webView.settings.javaScriptEnabled = true
        // The second argument is the global name page JavaScript uses to reach each bridge, so
        // renaming it breaks pages that call it.
        webView.addJavascriptInterface(NewAndroidBridge(this), "NewAndroidInterface")
        webView.addJavascriptInterface(LingyeAndroidBridge(this), "LingyeAndroidInterface")
        webViewController = WebViewController(webView)
        // requireArguments throws if the fragment was built without newInstance; a missing url
        // loads the empty string.
        webView.loadUrl(requireArguments().getString(ARG_URL).orEmpty())
        return webView
    }

    class WebViewController(private val webView: WebView) {
        fun getWebView(): WebView = webView
    }

    companion object {
        private const val ARG_URL = "url"

        fun newInstance(url: String) = BaseWebViewFragment().apply { arguments = Bundle().apply { putString(ARG_URL, url) } }
    }
}
