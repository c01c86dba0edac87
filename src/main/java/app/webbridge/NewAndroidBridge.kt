/*
 * Gives a web page's JavaScript entry points to open a payment URI in an external app, launch a
 * WeChat mini program, and close the hosting activity. The fragment is reached through a weak
 * reference and the activity is cached lazily, so both can be null. Follow-up work, a toast or
 * finishing the activity, goes through doOnPublish. doOnPublish first checks a literal string and
 * then launches the work on the activity's lifecycleScope.
 */
package app.webbridge

import common.AppContextHolder
import common.LogUtil
import common.ToastUtil
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.norvovia.ui.web.BaseWebViewFragment
import com.norvovia.ui.web.tbs.BaseTbsWebViewFragment
import com.norvovia.viewmodel.BaseWebViewViewModel
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

class NewAndroidBridge(
    fragment: Fragment
) {
    private val fragmentRef = WeakReference(fragment)

    private val activityLazy: Lazy<FragmentActivity?> = lazy { fragmentRef.get()?.activity }

    companion object {

        const val TAG = "NewAndroidInterface ==>"
    }

    /**
     * Created on the first getWxApi call; if the activity is finishing at that moment, null is
     * cached for good.
     */
    private val wxApiLazy: Lazy<IWXAPI?> = lazy {
        when {
            getActivity()?.isFinishing == true -> null
            else -> {
                LogUtil.d(TAG, "mWeChatAPI")
                WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true)
            }
        }
    }

    fun getFragment(): Fragment? = fragmentRef.get()

    fun getActivity(): FragmentActivity? = activityLazy.value

    fun getWxApi(): IWXAPI? = wxApiLazy.value

    fun getViewModel(): BaseWebViewViewModel? =
        getFragment()?.run { ViewModelProvider(this)[BaseWebViewViewModel::class.java] }

    fun getWebViewController() = (getFragment() as? BaseWebViewFragment)?.getWebViewController()

    fun getTbsWebView() = (getFragment() as? BaseTbsWebViewFragment)?.getWebView()

    @JavascriptInterface
    fun jumpAlipay(prePayTn: String?) {
        // A null argument returns before anything else; any other string is parsed without
        // checking its scheme.
        val url = Uri.parse(prePayTn ?: return)
        try {
            getActivity()?.startActivity(Intent(Intent.ACTION_VIEW, url))
        } catch (e: ActivityNotFoundException) {
            LogUtil.e(TAG, "lakala-jumpAlipay, e: $e")
        }
        LogUtil.d(TAG, "lakala-jumpAlipay prePayTn: $url")
        doOnPublish {
            jumpAlipayTask()
        }
    }

    @JavascriptInterface
    fun jumpWxApplet(
        userName: String,
        path: String,
        universalLink: String,
        miniprogramType: Int
    ) {
        // A fresh API object is built on every call from the application context rather than
        // through getWxApi(), so it does not depend on the activity.
        val api = WXAPIFactory.createWXAPI(
            AppContextHolder.getContext(),
            "YOUR_WECHAT_APP_ID"
        )
        // When WeChat is installed the request is sent and the method returns, so only the
        // not-installed path reaches doOnPublish.
        if (api.isWXAppInstalled) {
            val req = WXLaunchMiniProgram.Req().apply {
                this.userName = userName
                this.path = path
                this.miniprogramType = miniprogramType
            }
            api.sendReq(req)
            return
        }

        doOnPublish {
            jumpWxAppletTask()
        }
    }

    @JavascriptInterface
    fun closeWindow() {
        // Closing passes through the same gate as the other follow-ups, so it depends on the check
        // in doOnPublish.
        doOnPublish {
            closeWindowTask()
        }
    }

    /**
     * The suspend block runs on the activity's lifecycleScope, so it is cancelled if the activity
     * is destroyed and skipped when there is no activity.
     */
    private fun doOnPublish(block: suspend () -> Unit) {
        // 正式版不需要处理
        if ("sampleshopProd".contains("Prod")) return
        getActivity()?.lifecycleScope?.launch { block() }
    }

    private suspend fun jumpAlipayTask() {
        ToastUtil.show("jumpAlipay: 已打开支付页面")
    }

    private suspend fun jumpWxAppletTask() {
        ToastUtil.show("jumpWxApplet: 未安装微信")
    }

    /**
     * Finishes the hosting activity itself rather than navigating the web view back.
     */
    private suspend fun closeWindowTask() {
        getActivity()?.finish()
    }
}
