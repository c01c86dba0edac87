/*
 * Exercises the Flutter order payment handler under Robolectric. First it checks the flavor config
 * values and the payment context map. Then it drives perform() with one method name and payload
 * per call against a real activity. For each call it checks the returned code and, where an app is
 * handed control, the intent that was started.
 */
package com.norvovia.flutter.order

import android.content.Intent
import com.norvovia.flutter.navigation.FlutterFlavorConfigFactory
import com.norvovia.ui.web.H5TopicLiveActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AndroidOrderPaymentHandlerTest {

    @Test
    fun flavorConfigAndPaymentContext() {
        val config = FlutterFlavorConfigFactory.create()
        assertEquals("exampleshopProd", config.flavor)
        assertEquals("https://liveauth.svc.example", config.authUrl)
        assertEquals("https://live-cptapi.svc.example/home", config.blueIndexUrl)
        // tradeType is the appId prefixed with APP2MINI-, and transactionCode is the integer 1,
        // not a string.
        assertEquals(
            mapOf(
                "platform" to "android",
                "appId" to "YOUR_WECHAT_APP_ID",
                "tradeType" to "APP2MINI-YOUR_WECHAT_APP_ID",
                "transactionCode" to 1
            ),
            AndroidOrderPaymentHandler.paymentContext()
        )
    }

    @Test
    fun performRoutesEachMethodAndRejectsBadPayloads() {
        // A fully set-up activity gives perform() a real Activity to start intents from, so the
        // shadow can record them.
        val activity = Robolectric.buildActivity(H5TopicLiveActivity::class.java).setup().get()
        // Wraps each call in the {"method", "payload"} map that perform() reads; payload may be
        // null.
        fun perform(method: String, payload: Map<String, Any>?) =
            AndroidOrderPaymentHandler.perform(activity, mapOf("method" to method, "payload" to payload))
        fun code(method: String, payload: Map<String, Any>?) = perform(method, payload)["code"]
        // Each call pops the oldest recorded intent, so every check must follow its own perform()
        // in order.
        fun started(): Intent = shadowOf(activity).nextStartedActivity

        // The six WeChat keys, all set to "v"; dropping any one of them (here noncestr) or passing
        // null is rejected.
        val weChat = listOf("partnerid", "prepayid", "package", "noncestr", "timestamp", "sign").associateWith { "v" }
        assertEquals("invalid_wechat_payload", code("weChat", weChat - "noncestr"))
        assertEquals("invalid_wechat_payload", code("weChat", null))
        // A complete payload passes validation, so the answer turns on WeChat being present, which
        // here it reports as not installed.
        assertEquals("wechat_not_installed", code("weChat", weChat))

        assertEquals(
            mapOf("status" to "pending", "code" to "payment_handed_off", "message" to "已唤起支付", "payload" to emptyMap<String, Any>()),
            perform("aliPay", mapOf("prePayTn" to "alipays://pay?id=1"))
        )
        assertEquals(Intent.ACTION_VIEW, started().action)
        code("aliPay", mapOf("url" to "https://pay.example/p?thirdPartSchema=&x=1"))
        assertEquals("https://pay.example/p?thirdPartSchema=exampleshop://&x=1", started().dataString)
        // A prePayTn without a URL scheme is rejected.
        assertEquals("invalid_alipay_payload", code("aliPay", mapOf("prePayTn" to "pay/123")))

        assertEquals("payment_handed_off", code("bankCard", mapOf("url" to "https://bank.example/pay")))
        assertEquals("https://bank.example/pay", started().getStringExtra("url"))
        // Only http(s)-style URLs pass; an ftp URL is rejected.
        assertEquals("invalid_bank_card_payload", code("bankCard", mapOf("url" to "ftp://bank.example/pay")))

        // With selectedPaymentMethod bankCard, the URL opens in the in-app web activity rather
        // than through a view intent.
        code("external", mapOf("selectedPaymentMethod" to "bankCard", "url" to "https://bank.example/card"))
        assertEquals(H5TopicLiveActivity::class.java.name, started().component?.className)
        code("external", mapOf("url" to "weixin://pay/1"))
        assertEquals("weixin://pay/1", started().dataString)
        assertEquals("invalid_external_payload", code("external", emptyMap()))

        // A mini program needs both userName and path.
        assertEquals("invalid_miniprogram_payload", code("miniProgram", mapOf("userName" to "gh_1")))
        assertEquals("wechat_not_installed", code("miniProgram", mapOf("userName" to "gh_1", "path" to "pages/pay")))
        assertEquals("qrcode_handled_by_flutter", code("qrCode", null))
        assertEquals("unsupported_payment_method", code("cash", null))
    }
}
