/*
 * Hosts a BaseWebViewFragment full screen, taking the page URL from the intent extra that open()
 * sets.
 */
package com.norvovia.ui.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * 应用内网页。
 */
class H5TopicLiveActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a second web view.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, BaseWebViewFragment.newInstance(intent.getStringExtra(EXTRA_URL).orEmpty()))
                .commitNow()
        }
    }

    companion object {
        private const val EXTRA_URL = "url"

        fun open(context: Context, url: String) {
            val intent = Intent(context, H5TopicLiveActivity::class.java).putExtra(EXTRA_URL, url)
            // Starting an activity from a non-activity context such as the Application requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
