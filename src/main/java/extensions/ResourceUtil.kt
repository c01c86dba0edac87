/*
 * Looks up plain or formatted string resources through the application context from
 * AppContextHolder.
 */
package extensions

import common.AppContextHolder

object ResourceUtil {
    fun getString(id: Int): String = AppContextHolder.getContext().getString(id)

    fun getFormatString(id: Int, vararg args: Any): String = AppContextHolder.getContext().getString(id, *args)
}
