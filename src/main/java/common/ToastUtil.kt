/*
 * Shows short toasts on the application context from AppContextHolder.
 */
package common

import android.widget.Toast

object ToastUtil {
    fun show(msg: String) {
        Toast.makeText(AppContextHolder.getContext(), msg, Toast.LENGTH_SHORT).show()
    }
}
