/*
 * Builds the fixed Flutter configuration for this build channel. The single method passes literal
 * strings, a flag and service host URLs to FlutterFlavorConfig positionally, plus one home URL
 * derived from the cpt API host.
 */
package com.norvovia.flutter.navigation

import com.norvovia.flutter.model.FlutterFlavorConfig

/**
 * 创建当前渠道的 Flutter 配置。
 */
object FlutterFlavorConfigFactory {
    fun create(): FlutterFlavorConfig {
        // removeSuffix strips at most one trailing slash, so the "/home" appended below does not
        // produce a double slash.
        val apiHost = "https://live-cptapi.svc.example".removeSuffix("/")
        val blueIndexUrl = if (apiHost.endsWith("/home")) apiHost else "$apiHost/home"
        // The arguments are positional, so their order must match the FlutterFlavorConfig
        // constructor; the derived home URL is third from the end.
        return FlutterFlavorConfig(
            "exampleshopProd",
            "release",
            "com.exampleshop.tool",
            "26.09.11",
            false,
            "prod_",
            "https://liveapi.svc.example",
            "https://live.svc.example/guide_pages/live_pages/slidingBlock/index.html?app=examplelive&phone=",
            "https://wx.vendor.example",
            "https://upgrade.svc.example",
            "https://live-gw.svc.example",
            "https://liveauth.svc.example",
            "https://live-liveapi.svc.example",
            "https://wx.svc.example",
            "https://wx.svc.example",
            "https://live-cptapi.svc.example",
            "https://shop.svc.example",
            "https://scrm.svc.example",
            "https://zhibo-api.svc.example",
            "https://live-gw.svc.example",
            "https://live-play.svc.example",
            "https://live-play.svc.example",
            "https://bill.svc.example",
            "https://live-interface.vendor.example",
            "https://live-cptapi.svc.example/yxapi",
            blueIndexUrl,
            "https://ypgw.svc.example",
            "exampleshopApp"
        )
    }
}
