/*
 * Shows a consent dialog that the user must accept before the app continues. The title and body
 * are format strings filled with the app name. A link line carries two clickable spans that open
 * the user agreement and privacy policy pages. The agree button only acts once the checkbox is
 * ticked; it then stores consent, runs the post-consent init and notifies the Listener before
 * dismissing. Pressing disagree three times, each within 3000 ms of the last, finishes the hosting
 * Activity.
 */
package app.dialogs

import android.app.Activity
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import base.BaseBindingDialog
import com.norvovia.R
import com.norvovia.databinding.DialogProtocolBinding
import com.norvovia.utils.AppInitUtils
import com.norvovia.utils.IntentUtils
import common.PrivacyStore
import common.ToastUtil
import extensions.ResourceUtil

/**
 * The listener is optional; when it is null, agreeing still stores consent and dismisses the
 * dialog, but no one is notified.
 */
class PrivacyProtocolDialog(
    mContext: Context,
    private var listener: Listener? = null
) : BaseBindingDialog<DialogProtocolBinding>(mContext, R.style.BaseDialogStyle, WRAP_CONTENT, WRAP_CONTENT) {

    /**
     * clickCount and lastClickTime track disagree presses: a press within 3000 ms of the previous
     * one adds to the count, and a slower press restarts it at 1.
     */
    var clickCount = 0
    var lastClickTime = 0L

    override fun createBinding(inflater: LayoutInflater, root: ViewGroup?): DialogProtocolBinding {
        return DialogProtocolBinding.inflate(inflater, root, false)
    }

    override fun initData() {
    }

    override fun initView() {
        // Both outside touches and cancelling are switched off, so the agree button is the
        // dialog's own way to close.
        setTouchOutsideCancelable(false)
        setDialogCancelable(false)
        getBinding().titleTv.text = ResourceUtil.getFormatString(R.string.protocol_welcome_message, ResourceUtil.getString(R.string.app_name))
        getBinding().contentTv.text = ResourceUtil.getFormatString(R.string.protocol_welcome_content, ResourceUtil.getString(R.string.app_name))
        // The color is read once and captured by both spans below, so both links share it.
        val color = getDialogContext().getColor(R.color.color_main)
        val source = "更多内容, 欢迎您点击查看《用户协议》 与《隐私政策》"
        // 创建带样式的文本
        val spannableString = SpannableStringBuilder(source)
        // 为每个link部分添加点击监听

        val userAgreementStart = source.indexOf("《用户协议》")
        // The end offset adds 6, the character count of 《用户协议》 including both brackets, so the
        // whole bracketed title is clickable. The start comes from indexOf on the same source
        // string the builder was made from.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val url = "https://app.example/live/page/protocol?id=com.exampleapp.tool&type=userAgreement"
                IntentUtils.startPrivacyPolicyActivity(getDialogContext(), url)
            }

            // Replaces the default link look with the main color and no underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = color // 设置文本颜色
                ds.isUnderlineText = false
            }
        }, userAgreementStart, userAgreementStart + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Same scheme as the first span: 《隐私政策》 is also 6 characters, so start + 6 covers it
        // exactly.
        val privacyStart = source.indexOf("《隐私政策》")
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val url = "https://app.example/live/page/protocol?id=com.exampleapp.tool&type=privacyAgreement"
                IntentUtils.startPrivacyPolicyActivity(getDialogContext(), url)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = color // 设置文本颜色
                ds.isUnderlineText = false
            }
        }, privacyStart, privacyStart + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)


        // 设置至TextView
        getBinding().linkTv.text = spannableString
        // ClickableSpan.onClick only fires when the TextView uses a link-aware movement method;
        // without this line the spans draw but ignore taps.
        getBinding().linkTv.movementMethod = LinkMovementMethod.getInstance()
        getBinding().disagreeBtn.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Example: presses at 0 ms, 1000 ms and 2500 ms give counts 1, 2 and 3, so the third
            // finishes the Activity. A press at 5000 ms after one at 1000 ms resets the count to
            // 1. The window slides, because lastClickTime moves on each counted press.
            if (currentTimeMillis - lastClickTime < 3000) {
                clickCount++
                if (clickCount >= 3) {
                    (getDialogContext() as? Activity)?.finish()
                    return@setOnClickListener
                } else {
                    lastClickTime = currentTimeMillis
                }
            } else {
                clickCount = 1
                lastClickTime = currentTimeMillis
            }

            // The first press shows the consent-required hint; the second shows the
            // press-again-to-exit warning.
            if (clickCount == 1)
                ToastUtil.show("需要获取您的同意，才可继续使用。")
            else
                ToastUtil.show("再按一次退出App")
        }
        getBinding().agreeBtn.setOnClickListener {
            // Ticking the checkbox is required even if the button is somehow tapped while
            // unchecked.
            if (!getBinding().agreeCheckBox.isChecked) {
                ToastUtil.show("请先阅读并勾选同意《用户协议》和《隐私协议》")
                return@setOnClickListener
            }
            // Consent is stored first, then the init hook runs, and only then is the listener
            // called and the dialog dismissed.
            PrivacyStore.setPrivacyAgreed()
            AppInitUtils.onPrivacyAgreed()
            listener?.onAgree()
            dismiss()
        }

        // Keeps the agree button's enabled and selected states in step with the checkbox;
        // refreshState is called after each change so the button redraws.
        getBinding().agreeCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                getBinding().agreeBtn.isEnabled = true
                getBinding().agreeBtn.isSelected = true
                getBinding().agreeBtn.refreshState()
            } else {
                getBinding().agreeBtn.isEnabled = false
                getBinding().agreeBtn.isSelected = false
                getBinding().agreeBtn.refreshState()
            }
        }
    }

    fun interface Listener {
        fun onAgree()
    }
}
