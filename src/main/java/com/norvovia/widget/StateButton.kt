/*
 * Button that colors its background from its enabled and selected state.
 */
package com.norvovia.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import com.norvovia.R

/**
 * 按可用且选中时显示主题色，否则显示灰色。
 */
class StateButton(context: Context, attrs: AttributeSet?) : Button(context, attrs) {

    init {
        refreshState()
    }

    /**
     * Runs once at construction; later changes to isEnabled or isSelected don't recolor it until
     * this is called again.
     */
    fun refreshState() {
        val color = if (isEnabled && isSelected) R.color.color_main else R.color.color_disabled
        setBackgroundColor(context.getColor(color))
    }
}
