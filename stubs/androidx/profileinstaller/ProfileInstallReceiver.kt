// Stand-in for androidx.profileinstaller.ProfileInstallReceiver (androidx.profileinstaller): a receiver with nothing to install; its result code is set by the app.
package androidx.profileinstaller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

open class ProfileInstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {}
}
