/*
 * Thin binding that only wraps an already inflated loading view as its root.
 */
package com.norvovia.databinding

import android.view.View
import androidx.viewbinding.ViewBinding

class LayoutLoadingBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
}
