/*
 * Creates a WeChat API instance on the application context and registers the app ID with it.
 */
package com.norvovia.utils

import com.tencent.mm.opensdk.openapi.WXAPIFactory
import common.AppContextHolder

object AppInitUtils {
    /**
     * 用户同意隐私协议后才进行的初始化。
     */
    fun onPrivacyAgreed() {
        WXAPIFactory.createWXAPI(AppContextHolder.getContext(), "YOUR_WECHAT_APP_ID", true)
            .registerApp("YOUR_WECHAT_APP_ID")
    }
}
