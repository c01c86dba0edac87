/*
 * Shows a two-button confirm dialog on an activity and forwards each button press to its lambda;
 * AlertDialog closes itself after either press.
 */
package app.dialogs

import android.app.Activity
import android.app.AlertDialog

object DialogUtil {
    fun showConfirmDialog(
        activity: Activity,
        title: String,
        msg: String,
        positiveText: String,
        negativeText: String,
        positiveClickListener: () -> Unit,
        negativeClickListener: () -> Unit
    ) {
        // The shown dialog is not returned to callers.
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton(positiveText) { _, _ -> positiveClickListener() }
            .setNegativeButton(negativeText) { _, _ -> negativeClickListener() }
            .show()
    }
}
