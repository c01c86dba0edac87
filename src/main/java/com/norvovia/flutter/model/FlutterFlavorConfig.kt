package com.norvovia.flutter.model

/**
 * 当前渠道传给 Flutter 的配置。
 */
data class FlutterFlavorConfig(
    val flavor: String,
    val buildType: String,
    val applicationId: String,
    val versionName: String,
    val isDebug: Boolean,
    val storagePrefix: String,
    val apiUrl: String,
    val slidingBlockUrl: String,
    val wxVendorUrl: String,
    val upgradeUrl: String,
    val gatewayUrl: String,
    val authUrl: String,
    val liveApiUrl: String,
    val wxUrl: String,
    val wxShareUrl: String,
    val cptApiUrl: String,
    val shopUrl: String,
    val scrmUrl: String,
    val zhiboApiUrl: String,
    val liveGatewayUrl: String,
    val livePlayUrl: String,
    val livePlaybackUrl: String,
    val billUrl: String,
    val liveInterfaceUrl: String,
    val yxApiUrl: String,
    val blueIndexUrl: String,
    val ypGatewayUrl: String,
    val appTag: String
)
