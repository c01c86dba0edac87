/*
 * Keeps the Application context and a list of live activities in creation order; init must run
 * first, after which the lifecycle callbacks add each created activity and remove each destroyed
 * one.
 */
package common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

/**
 * 持有应用 Context 与当前打开的 Activity，由 Application 初始化。
 */
object AppContextHolder : Application.ActivityLifecycleCallbacks {
    /**
     * Reading it before init throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    val activities = mutableListOf<Activity>()

    fun init(app: Application) {
        context = app
        activities.clear()
        app.registerActivityLifecycleCallbacks(this)
    }

    fun getContext(): Context = context

    /**
     * The most recently created activity still alive, not necessarily the visible one; throws
     * NoSuchElementException when none is alive.
     */
    fun getTopActivity(): Activity = activities.last()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
