/*
 * Shows an app-update dialog built from an UpdateVersionEntity. It offers an in-app APK download,
 * a browser link and a cancel button. A companion flag records whether a dialog is currently open.
 * When upgradeStatus is 2, the dialog cannot be cancelled and the cancel button becomes a
 * highlighted close-app action. In that case cancelling exits the app, and a failed download
 * restores the same locked state. The download path streams progress into the download button's
 * text and, on success, installs the APK and dismisses.
 */
package app.dialogs

import android.app.Dialog
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.vzan.lib_base.R
import com.norvovia.bean.UpdateVersionEntity
import com.norvovia.databinding.DialogUpdateApkBinding
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.VersionUpdateUtils
import common.AppExitHelper
import common.ToastUtil
import extensions.ResourceUtil
import extensions.highlight

class UpdateDialog(
    activity: FragmentActivity,
    val mUpdateVersionBean: UpdateVersionEntity
) : Dialog(activity, R.style.MsgDialogThemeR16) {
    companion object {
        /**
         * This flag is shared across all instances; it is set when any UpdateDialog is constructed
         * and cleared on dismiss, so callers can avoid stacking a second one.
         */
        private var showing = false
        fun isShowing(): Boolean = showing
    }

    /**
     * Inflated lazily from the passed activity's inflater; its first use is setContentView in
     * init.
     */
    private val binding by lazy {
        DialogUpdateApkBinding.inflate(activity.layoutInflater)
    }

    /**
     * The showing flag is set at construction rather than on show(), so it reads true even before
     * the dialog appears.
     */
    init {
        showing = true
        setCancelable(false)
        setContentView(binding.root)
        setOnDismissListener { showing = false }
        binding.downBtn.setOnClickListener { onDownloadClick(activity, it) }
        binding.cancelBtn.setOnClickListener { onCancelClick(it) }
        binding.browserUpdateBtn.setOnClickListener { onBrowserClick(activity, it) }
        updateViews()
    }

    private fun updateViews() {
        // Only upgradeStatus 2 changes anything here; other values leave the cancel button as laid
        // out.
        mUpdateVersionBean.upgradeStatus.let {
            if (it == 2) {
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                binding.cancelBtn.text = ResourceUtil.getString(com.norvovia.R.string.close_app)
                binding.cancelBtn.highlight()
            }
        }
        // With no detail, the version and content views keep their layout defaults.
        mUpdateVersionBean.detail?.let {
            binding.versionCodeTv.text = "${ResourceUtil.getString(com.norvovia.R.string.version)} ${it.version}"
            binding.contentTv.text = it.renewContent
        }
    }

    private fun onBrowserClick(activity: FragmentActivity, view: View) {
        // Nothing happens when detail or renewAddress is null; otherwise the browser opens only
        // after the user confirms.
        mUpdateVersionBean.detail?.let {
            it.renewAddress?.let { url ->
                DialogUtil.showConfirmDialog(
                    activity,
                    title = "提示",
                    msg = "是否打开外部浏览器更新？",
                    positiveText = "确定",
                    negativeText = "取消",
                    positiveClickListener = {
                        jumpToBrowser(activity, url)
                    },
                    negativeClickListener = {},
                )
            }
        }
    }

    private fun jumpToBrowser(activity: FragmentActivity, url: String) {
        IntentUtils.jumpToBrowserUpdate(activity, url)
    }

    private fun onDownloadClick(activity: FragmentActivity, view: View) {
        mUpdateVersionBean.detail?.let { detail ->
            detail.renewAddress?.let { url ->

                binding.cancelBtn.visibility = View.GONE
                binding.downBtn.isEnabled = false

                // For detail.version "1.2.3" the file is named exampleapp_update_v1.2.3.apk.
                val apkFileName = "exampleapp_update_v${detail.version}.apk"

                // The download is tied to the activity's lifecycleScope. onProgress writes the
                // percentage, for example 42 gives 已下载42%. onSuccess installs the file and closes
                // the dialog.
                VersionUpdateUtils.downloadFile(
                    activity.lifecycleScope,
                    url = url, apkFileName,
                    onSuccess = {
                        binding.downBtn.text = "下载完成"
                        VersionUpdateUtils.installAPK(it)
                        dismiss()
                    },
                    onError = { msg ->
                        ToastUtil.show(msg)
                        binding.cancelBtn.visibility = View.VISIBLE
                        binding.downBtn.isEnabled = true
                        binding.downBtn.text = "立即更新"

                        mUpdateVersionBean.upgradeStatus.let {
                            // Re-applies the status-2 lock after the cancel button is shown again,
                            // so a failed forced update still offers only close-app.
                            if (it == 2) {
                                setCancelable(false)
                                setCanceledOnTouchOutside(false)
                                binding.cancelBtn.text = ResourceUtil.getString(com.norvovia.R.string.close_app)
                                binding.cancelBtn.highlight()
                            }
                        }

                    },
                    onProgress = {
                        binding.downBtn.text = "已下载${it}%"
                    })

            }
        }
    }

    /**
     * For any status other than 2 the dialog just closes. For status 2 it closes and then exits
     * the app.
     */
    private fun onCancelClick(view: View) {
        mUpdateVersionBean.upgradeStatus.let {
            if (it != 2) {
                dismiss()
                return
            }
        }

        dismiss()
        AppExitHelper.exitApp()
    }
}
