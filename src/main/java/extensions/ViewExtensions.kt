/*
 * View helpers: show() sets visibility to VISIBLE, highlight() colors text with color_main.
 */
package extensions

import android.view.View
import android.widget.TextView
import com.norvovia.R

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * 以主题色显示文字。
 */
fun TextView.highlight() {
    setTextColor(context.getColor(R.color.color_main))
}
