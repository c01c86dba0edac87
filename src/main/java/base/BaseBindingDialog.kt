/*
 * Subclasses supply the binding factory and two setup hooks; onCreate runs them once, on the first
 * show(), and getBinding is usable only from then on.
 */
package base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

/**
 * 使用 ViewBinding 的对话框：创建时生成绑定并设为内容，设置窗口宽高，再调用 initData()、initView()。
 */
abstract class BaseBindingDialog<VB : ViewBinding>(
    private val mContext: Context,
    themeResId: Int,
    private val width: Int,
    private val height: Int
) : Dialog(mContext, themeResId) {

    /**
     * Set in onCreate; reading it through getBinding before the dialog is first shown throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: VB

    abstract fun createBinding(inflater: LayoutInflater, root: ViewGroup?): VB

    abstract fun initData()

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = createBinding(layoutInflater, null)
        setContentView(binding.root)
        // width and height are window sizes, e.g. ViewGroup.LayoutParams.MATCH_PARENT or pixels,
        // passed straight to the window.
        window?.setLayout(width, height)
        initData()
        initView()
    }

    fun getBinding(): VB = binding

    fun getDialogContext(): Context = mContext

    fun setTouchOutsideCancelable(cancelable: Boolean) = setCanceledOnTouchOutside(cancelable)

    fun setDialogCancelable(cancelable: Boolean) = setCancelable(cancelable)
}
