/*
 * Process-wide login settings; mAuthUrl is a var read by loginPoll on each request, so replacing
 * it redirects later logins.
 */
package com.norvovia.utils

import androidx.lifecycle.MutableLiveData
import com.norvovia.flutter.navigation.FlutterFlavorConfigFactory

object ConfigUtils {
    /** 微信登录引导状态，3 表示由登录弹窗发起 */
    val mWxLoginGuidance = MutableLiveData(0)

    /** 登录服务地址 */
    var mAuthUrl = FlutterFlavorConfigFactory.create().authUrl
}
