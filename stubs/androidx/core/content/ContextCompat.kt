// Stands in for androidx.core.content: ContextCompat.checkSelfPermission and SharedPreferences.edit.
package androidx.core.content

import android.content.Context
import android.content.SharedPreferences

object ContextCompat {
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int = context.checkSelfPermission(permission)
}

inline fun SharedPreferences.edit(commit: Boolean = false, action: SharedPreferences.Editor.() -> Unit) {
    val editor = edit()
    editor.action()
    if (commit) editor.commit() else editor.apply()
}
