/*
 * Runs Flutter's payment commands on Android. perform routes each command by its "method" value to
 * a WeChat app payment, a WeChat mini program launch, an ACTION_VIEW URL (Alipay gets a callback
 * parameter appended), or the in-app bank-card web page. Every path returns the same four-key map
 * from handedOff or failed, and "pending" only means control passed to another app or page.
 * paymentContext derives Flutter's payment settings from WX_APP_ID. The private Map helpers read
 * payload values as trimmed strings or ints.
 */
package com.norvovia.flutter.order

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.norvovia.ui.web.H5TopicLiveActivity

/**
 * Android 订购支付宿主处理器。
 */
object AndroidOrderPaymentHandler {
    /**
     * Used to create and register the WeChat API and as the fallback appId. When blank,
     * paymentContext reports an empty appId and tradeType and a transactionCode of 0.
     */
    private const val WX_APP_ID = "YOUR_WECHAT_APP_ID"

    /**
     * 返回 Flutter 订购支付方式页所需的平台配置。
     */
    fun paymentContext(): Map<String, Any> =
        mapOf(
            "platform" to "android",
            "appId" to if (WX_APP_ID.isBlank()) "" else WX_APP_ID,
            "tradeType" to if (WX_APP_ID.isBlank()) "" else "APP2MINI-$WX_APP_ID",
            "transactionCode" to if (WX_APP_ID.isBlank()) 0 else 1
        )

    /**
     * 处理 Flutter 发起的 Android 支付请求。
     */
    fun perform(activity: Activity, command: Map<*, *>): Map<String, Any> {
        // A missing method reads as "" and falls to the unsupported branch.
        val method = command.string("method")
        // A payload that is absent or not a map becomes empty, so handlers report incomplete
        // parameters instead of throwing.
        val payload = command["payload"] as? Map<*, *> ?: emptyMap<Any?, Any?>()
        return when (method) {
            "weChat" -> openWeChatPay(activity, payload)
            "aliPay" -> openExternalUrl(activity, payload, isAliPay = true)
            "bankCard" -> openBankCardPayment(activity, payload)
            "external" -> {
                // An "external" command that selected bankCard opens the in-app web page. Any
                // other external URL is opened by ACTION_VIEW without the Alipay callback.
                if (payload.string("selectedPaymentMethod") == "bankCard") {
                    openBankCardPayment(activity, payload)
                } else {
                    openExternalUrl(activity, payload, isAliPay = false)
                }
            }
            "miniProgram" -> openMiniProgram(activity, payload)
            "qrCode" -> failed(
                code = "qrcode_handled_by_flutter",
                message = "二维码支付应由 Flutter 页面处理"
            )
            else -> failed(
                code = "unsupported_payment_method",
                message = "暂不支持该支付方式"
            )
        }
    }

    private fun openWeChatPay(activity: Activity, payload: Map<*, *>): Map<String, Any> {
        // Lowercase keys are tried before camelCase ones; a blank appid falls back to WX_APP_ID.
        val appId = payload.firstString("appid", "appId").ifBlank { WX_APP_ID }
        val partnerId = payload.firstString("partnerid", "partnerId")
        val prepayId = payload.firstString("prepayid", "prepayId")
        val packageValue = payload.firstString("package", "packageValue")
        val nonceStr = payload.firstString("noncestr", "nonceStr")
        val timeStamp = payload.firstString("timestamp", "timeStamp")
        val sign = payload.firstString("paysign", "paySign", "sign")
        // All seven fields must be non-blank. This check runs before the WeChat SDK is touched, so
        // incomplete payloads fail early.
        if (
            appId.isBlank() ||
            partnerId.isBlank() ||
            prepayId.isBlank() ||
            packageValue.isBlank() ||
            nonceStr.isBlank() ||
            timeStamp.isBlank() ||
            sign.isBlank()
        ) {
            return failed(
                code = "invalid_wechat_payload",
                message = "微信支付参数不完整"
            )
        }

        // The API is created with WX_APP_ID even if the payload supplied a different appId for the
        // request.
        val api: IWXAPI = WXAPIFactory.createWXAPI(activity.applicationContext, WX_APP_ID, true)
        if (!api.isWXAppInstalled) {
            return failed(
                code = "wechat_not_installed",
                message = "您还未安装微信客户端"
            )
        }
        // Registration happens before sendReq on every call.
        api.registerApp(WX_APP_ID)
        val request = PayReq().apply {
            this.appId = appId
            this.partnerId = partnerId
            this.prepayId = prepayId
            this.packageValue = packageValue
            this.nonceStr = nonceStr
            this.timeStamp = timeStamp
            this.sign = sign
        }
        // true from sendReq only means the request reached WeChat; the payment outcome is not
        // known here, hence the pending result.
        if (!api.sendReq(request)) {
            return failed(
                code = "wechat_send_failed",
                message = "微信支付唤起失败"
            )
        }
        return handedOff()
    }

    private fun openMiniProgram(activity: Activity, payload: Map<*, *>): Map<String, Any> {
        val userName = payload.firstString("username", "userName")
        val path = payload.string("path")
        if (userName.isBlank() || path.isBlank()) {
            return failed(
                code = "invalid_miniprogram_payload",
                message = "微信小程序支付参数不完整"
            )
        }

        val api: IWXAPI = WXAPIFactory.createWXAPI(activity.applicationContext, WX_APP_ID, true)
        if (!api.isWXAppInstalled) {
            return failed(
                code = "wechat_not_installed",
                message = "您还未安装微信客户端"
            )
        }
        api.registerApp(WX_APP_ID)
        val request = WXLaunchMiniProgram.Req().apply {
            this.userName = userName
            this.path = path
            // A missing or unparsable type defaults to 0.
            this.miniprogramType = payload.readInt("miniprogramType", 0)
            extData = payload.string("extData")
        }
        if (!api.sendReq(request)) {
            return failed(
                code = "miniprogram_send_failed",
                message = "微信小程序唤起失败"
            )
        }
        return handedOff()
    }

    private fun openExternalUrl(
        activity: Activity,
        payload: Map<*, *>,
        isAliPay: Boolean
    ): Map<String, Any> {
        // prePayTn is preferred over url when both are present.
        val rawUrl = payload.firstString("prePayTn", "url")
        if (rawUrl.isBlank()) {
            return failed(
                code = if (isAliPay) "invalid_alipay_payload" else "invalid_external_payload",
                message = if (isAliPay) "支付宝支付参数不完整" else "外部支付地址为空"
            )
        }

        val launchUrl = if (isAliPay) rawUrl.withAliPayCallback() else rawUrl
        // The scheme check rejects scheme-less strings such as "pay/123" that Uri.parse still
        // accepts. It reads rawUrl: the appended Alipay callback's ':' would pass as a scheme.
        val uri = runCatching { Uri.parse(launchUrl) }.getOrNull()
        if (uri == null || Uri.parse(rawUrl).scheme.isNullOrBlank()) {
            return failed(
                code = if (isAliPay) "invalid_alipay_payload" else "invalid_external_payload",
                message = "支付地址无效"
            )
        }
        return try {
            // If no app can handle the URI, the exception is caught and reported as an open
            // failure.
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
            handedOff()
        } catch (_: Exception) {
            failed(
                code = if (isAliPay) "open_alipay_failed" else "open_external_failed",
                message = if (isAliPay) "无法打开支付宝" else "无法打开外部支付应用"
            )
        }
    }

    private fun openBankCardPayment(
        activity: Activity,
        payload: Map<*, *>
    ): Map<String, Any> {
        val url = payload.firstString("prePayTn", "url")
        val uri = runCatching { Uri.parse(url) }.getOrNull()
        // Only http and https are accepted. An unparsable URL yields a null scheme, which is not
        // in the set and fails.
        if (url.isBlank() || uri?.scheme?.lowercase() !in setOf("http", "https")) {
            return failed(
                code = "invalid_bank_card_payload",
                message = "银行卡支付地址无效"
            )
        }
        return try {
            // The original string is passed, not the parsed Uri.
            H5TopicLiveActivity.open(activity, url)
            handedOff("已打开银行卡支付页面")
        } catch (_: Exception) {
            failed(
                code = "open_bank_card_page_failed",
                message = "无法打开银行卡支付页面"
            )
        }
    }

    private fun String.withAliPayCallback(): String {
        val emptyAttachRegex = Regex("([?&]thirdPartSchema=)(?=&|$)")
        if (emptyAttachRegex.containsMatchIn(this)) {
            return emptyAttachRegex.replace(this) { match ->
                match.groupValues[1] + "exampleshop://"
            }
        }
        // An existing non-empty value is kept as is. This check ignores case, so
        // "?thirdpartschema=abc" is returned unchanged.
        if (contains(Regex("[?&]thirdPartSchema=[^&]+", RegexOption.IGNORE_CASE))) {
            return this
        }
        return this + if ('?' in this) "&thirdPartSchema=exampleshop://" else "?thirdPartSchema=exampleshop://"
    }

    /**
     * Returns the first key whose trimmed value is non-empty, or "" when none is. Whitespace-only
     * values are skipped.
     */
    private fun Map<*, *>.firstString(vararg keys: String): String {
        keys.forEach { key ->
            val value = string(key)
            if (value.isNotEmpty()) return value
        }
        return ""
    }

    /**
     * Non-string values go through toString, so a numeric timestamp still reads as digits.
     */
    private fun Map<*, *>.string(key: String): String =
        this[key]?.toString()?.trim().orEmpty()

    /**
     * Numbers are truncated by toInt and strings are parsed. For example, "2" gives 2, while "x"
     * gives the fallback.
     */
    private fun Map<*, *>.readInt(key: String, fallback: Int): Int =
        when (val value = this[key]) {
            is Number -> value.toInt()
            null -> fallback
            else -> value.toString().toIntOrNull() ?: fallback
        }

    /**
     * Shares the same shape as failed, so Flutter reads one result format with status "pending".
     */
    private fun handedOff(message: String = "已唤起支付"): Map<String, Any> = mapOf(
        "status" to "pending",
        "code" to "payment_handed_off",
        "message" to message,
        "payload" to emptyMap<String, Any>()
    )

    private fun failed(code: String, message: String): Map<String, Any> = mapOf(
        "status" to "failed",
        "code" to code,
        "message" to message,
        "payload" to emptyMap<String, Any>()
    )
}
