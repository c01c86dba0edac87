/*
 * Hands the Application to AppContextHolder at process start, before any activity is created.
 */
package com.norvovia

import android.app.Application
import common.AppContextHolder

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContextHolder.init(this)
    }
}
