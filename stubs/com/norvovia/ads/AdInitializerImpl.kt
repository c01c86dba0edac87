// Stand-in for the ad SDK module, which can't be had here: it shows no ad and answers at once that
// no ad was shown and no reward given, with the request's rewardId, userId and extend.
package com.norvovia.ads

import ad.AdInitializer
import android.app.Activity
import org.json.JSONObject

class AdInitializerImpl : AdInitializer {
    override fun loadRewardVideoAd(
        rewardId: String?,
        userId: String?,
        extend: String,
        activity: Activity?,
        callback: AdInitializer.Callback
    ) {
        callback.onResult(
            JSONObject()
                .put("rewardId", rewardId)
                .put("userId", userId)
                .put("extend", extend)
                .put("adShown", false)
                .put("rewarded", false)
        )
    }
}
