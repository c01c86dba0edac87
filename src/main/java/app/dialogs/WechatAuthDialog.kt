/*
 * Asks the user to sign in with WeChat and reports a Boolean result through onResult. Tapping
 * login sets the guidance flag to 3 and sends a SendAuth request through the WeChat SDK. The reply
 * arrives as a MessageEvent on the main thread through EventBus. If mode is 1, the event content
 * is passed to onContent and the result is true. Otherwise the content goes to loginPoll in a
 * coroutine, whose result is forwarded. The dialog registers with EventBus on construction and
 * unregisters on cancel or dismiss. The companion requestLogin wraps all of this as a suspend
 * call.
 */
package app.dialogs

import android.app.Activity
import android.app.Dialog
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.vzan.lib_base.R
import com.vzan.lib_base.bean.MessageEvent
import com.norvovia.databinding.DialogViewWechatAuthorizationBinding
import com.norvovia.utils.ConfigUtils
import common.ClickGuard
import common.EventBusUtil
import common.LogUtil
import common.ToastUtil
import common.AppContextHolder
import extensions.show
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WechatAuthDialog(
    context: Activity,
    private val message: CharSequence,
    private val mode: Int? = 0,
    private val onResult: (Boolean) -> Unit,
    private val onContent: ((String) -> Unit)? = null
) : Dialog(context, R.style.MsgDialogThemeR16) {

    private var job: Job? = null
    /**
     * The SDK handle is created on first access, which happens in sendAuthRequest, and registerApp
     * runs right after creation.
     */
    private val api by lazy {
        WXAPIFactory.createWXAPI(AppContextHolder.getContext(), "YOUR_WECHAT_APP_ID", true).apply {
            registerApp("YOUR_WECHAT_APP_ID")
        }
    }
    private val binding by lazy { DialogViewWechatAuthorizationBinding.inflate(context.layoutInflater) }

    init {

        // Registration happens in the constructor, so events can arrive before show() is called.
        EventBusUtil.register(this)

        // Cancelling stops any running poll and stops event delivery to this dialog.
        setOnCancelListener { dialog ->
            job?.cancel()
            EventBusUtil.unregister(this)
        }
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(binding.root)

        initViews()

    }

    private fun initViews() {
        binding.desTv.text = message
        binding.cancelTv.setOnClickListener {
            if (ClickGuard.isFastClick()) return@setOnClickListener
            onResult.invoke(false)
            cancel()
        }

        binding.loginTv.setOnClickListener {
            if (ClickGuard.isFastClick()) return@setOnClickListener
            sendAuthRequest()
        }
    }

    /**
     * Unregisters on every dismiss path, not only on cancel.
     */
    override fun dismiss() {
        super.dismiss()
        EventBusUtil.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent<*>) {

        // Only code 655365 is handled, and only while mWxLoginGuidance is 3, which sendAuthRequest
        // sets; all other events are ignored.
        when (event.code) {
            655365 -> {
                when (ConfigUtils.mWxLoginGuidance.value) {
                    3 -> {
                        event.content?.let {
                            // Mode 1 hands back the raw content and finishes at once; any other
                            // mode, including the default 0 and null, polls with the content as
                            // the token.
                            if (mode == 1) {
                                onContent?.invoke(it)
                                onResult.invoke(true)
                                cancel()
                            } else {
                                startPolling(it)
                            }
                        }
                    }

                    else -> {
                    }
                }
            }

            else -> {
            }
        }

    }

    /**
     * Shows the loading layout and replaces any earlier poll job, so only one poll runs at a time.
     * The job runs on Main and passes loginPoll's Boolean straight to onResult.
     */
    private fun startPolling(accessToken: String) {
        binding.loadingLayout.root.show()
        job?.cancel()
        job = CoroutineScope(Dispatchers.Main).launch {
            onResult.invoke(loginPoll(accessToken, this@WechatAuthDialog))
        }
    }

    private fun sendAuthRequest() {

        // Set before sending so that onMessageEvent accepts the reply to this request.
        ConfigUtils.mWxLoginGuidance.value = 3

        api?.let {
            if (!it.isWXAppInstalled) {
                ToastUtil.show("您还未安装微信客户端")
            } else {
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "app_wx_login"
                // A false return from sendReq means the request was not handed off; the callback
                // only logs the finish result.
                if (!it.sendReq(req) { result -> LogUtil.log("========onSendFinish=======$result") }) {
                    ToastUtil.show("微信登录sendReq失败")
                }
            }
        } ?: ToastUtil.show("微信IWXAPI未初始化成功")

    }

    companion object {
        /**
         * 唤起微信登录
         */
        suspend fun requestLogin(message: CharSequence, mode: Int? = 0, onContent: ((String) -> Unit)? = null): Boolean {
            // Suspends until onResult fires, either false from the cancel button or the login
            // outcome. The dialog is built on the main thread over the current top Activity.
            return suspendCoroutine { continuation ->
                CoroutineScope(Dispatchers.Main).launch {
                    val activity = AppContextHolder.getTopActivity()
                    WechatAuthDialog(activity, message, mode, onResult = { result ->
                        continuation.resume(result)
                    }, onContent = { content ->
                        onContent?.invoke(content)
                    }).show()
                }
            }
        }
    }
}
