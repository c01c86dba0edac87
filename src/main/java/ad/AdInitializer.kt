/*
 * Declares loading a reward video ad for a user, reporting the outcome as a JSONObject through
 * Callback.
 */
package ad

import android.app.Activity
import org.json.JSONObject

/**
 * 广告模块入口，由广告模块的 com.norvovia.ads.AdInitializerImpl 实现。
 */
interface AdInitializer {
    fun loadRewardVideoAd(rewardId: String?, userId: String?, extend: String, activity: Activity?, callback: Callback)

    interface Callback {
        fun onResult(jo: JSONObject)
    }
}
