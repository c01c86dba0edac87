/*
 * Opens a URL either inside the app's web page activity or in whichever external app handles
 * ACTION_VIEW.
 */
package com.norvovia.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.norvovia.ui.web.H5TopicLiveActivity

object IntentUtils {
    fun startPrivacyPolicyActivity(context: Context, url: String) {
        H5TopicLiveActivity.open(context, url)
    }

    fun jumpToBrowserUpdate(activity: Activity, url: String) {
        // If no installed app handles the URL, startActivity throws ActivityNotFoundException.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
