/*
 * Exposes methods to a web page's JavaScript that load and show a rewarded video ad and pass the
 * ad result back to the page. The bridge reaches its fragment only through a weak reference. It
 * resolves the activity and the ad initializer lazily on first use. A page call moves to the UI
 * thread and asks the reflectively created initializer to load the ad. The callback's JSON is then
 * pushed back, again on the UI thread, as a javascript: URL into whichever web view the fragment
 * hosts.
 */
package app.webbridge

import common.LogUtil
import common.ToastUtil
import android.webkit.JavascriptInterface
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.norvovia.ui.web.BaseWebViewFragment
import com.norvovia.ui.web.tbs.BaseTbsWebViewFragment
import com.norvovia.viewmodel.BaseWebViewViewModel
import java.lang.ref.WeakReference
import ad.AdInitializer
import org.json.JSONObject

class LingyeAndroidBridge(
    fragment: Fragment
) {
    /**
     * Weak so the bridge does not keep the fragment reachable, which means every accessor below
     * can return null once it is collected.
     */
    private val fragmentRef = WeakReference(fragment)

    /**
     * Resolved only once: if the first access comes before the fragment is attached or after it is
     * collected, null stays cached for the bridge's lifetime.
     */
    private val activityLazy: Lazy<FragmentActivity?> = lazy { fragmentRef.get()?.activity }

    private val adInitializerLazy: Lazy<AdInitializer?> = lazy { createAdInitializer() }

    companion object {

        const val TAG = "LingyeAndroidInterface ==>"
    }

    fun getFragment(): Fragment? = fragmentRef.get()

    fun getActivity(): FragmentActivity? = activityLazy.value

    fun getAdInitializer(): AdInitializer? = adInitializerLazy.value

    @JavascriptInterface
    fun cjLoadAnShowRewardVideoAd(rewardId: String?, userId: String?) {
        LogUtil.d(TAG, "cjLoadAnShowRewardVideoAd, rewardId: $rewardId, userId: $userId")
        getActivity()?.runOnUiThread { loadAndShowRewardVideoAd(rewardId, userId, "") }
    }

    @JavascriptInterface
    fun cjLoadAnShowRewardVideoAd(rewardId: String?, userId: String?, extend: String) {
        LogUtil.d(TAG, "cjLoadAnShowRewardVideoAd, rewardId: $rewardId, userId: $userId")
        getActivity()?.runOnUiThread { loadAndShowRewardVideoAd(rewardId, userId, extend) }
    }

    fun loadAndShowRewardVideoAd(rewardId: String?, userId: String?, extend: String) {
        // Nothing happens if the initializer could not be created, and the activity handed over
        // may itself be null.
        getAdInitializer()?.loadRewardVideoAd(rewardId, userId, extend, getActivity(), object : AdInitializer.Callback {
            override fun onResult(jo: JSONObject) {
                LogUtil.d(TAG, "callBackAd, jo: $jo")
                if (!"sampleshopProd".contains("Prod")) ToastUtil.show("广告回调: $jo")
                dispatchAdCallback(jo)
            }
        })
    }

    /**
     * Instantiated by name through its no-argument constructor. A missing class or constructor is
     * caught and gives null, and a class that is not an AdInitializer gives null through the safe
     * cast.
     */
    private fun createAdInitializer(): AdInitializer? {
        return try {
            val clazz = Class.forName("com.norvovia.ads.AdInitializerImpl")
            clazz.getDeclaredConstructor().newInstance() as? AdInitializer
        } catch (e: Exception) {
            null
        }
    }

    fun dispatchAdCallback(json: JSONObject) {
        LogUtil.d(TAG, "appCallBackAd >>>>>>>>>>>>>>>>>")
        getActivity()?.runOnUiThread { evaluateAdCallback(json) }
    }

    // 将广告结果回传给页面
    private fun evaluateAdCallback(json: JSONObject) {
        try {
            LogUtil.d(TAG, "appCallBackAd, json: $json")
            // The JSONObject's string form is spliced in as an object literal, e.g. {"code":0}
            // becomes javascript:loadAdResultCallback({"code":0}).
            val script = "javascript:loadAdResultCallback($json)"
            // Both web view kinds are tried; a fragment of neither type leaves both calls null and
            // the result is dropped.
            getTbsWebView()?.loadUrl(script)
            getWebViewController()?.getWebView()?.loadUrl(script)
        } catch (e: Exception) {
            LogUtil.e(TAG, "appCallBackAd, e: $e")
        }
    }

    /**
     * Scoped to the fragment, so repeated calls return the same ViewModel while the fragment
     * lives.
     */
    fun getViewModel(): BaseWebViewViewModel? =
        getFragment()?.run { ViewModelProvider(this)[BaseWebViewViewModel::class.java] }

    fun getTbsWebView() = (getFragment() as? BaseTbsWebViewFragment)?.getWebView()

    fun getWebViewController() = (getFragment() as? BaseWebViewFragment)?.getWebViewController()
}
