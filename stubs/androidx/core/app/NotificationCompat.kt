// Stands in for androidx.core.app.NotificationCompat: its Builder over android.app.Notification.Builder.
package androidx.core.app

import android.app.Notification
import android.content.Context

object NotificationCompat {
    const val PRIORITY_HIGH = 1

    @Suppress("DEPRECATION")
    class Builder(context: Context, channelId: String) {
        private val builder = Notification.Builder(context, channelId)

        fun setSmallIcon(icon: Int) = apply { builder.setSmallIcon(icon) }
        fun setContentTitle(title: CharSequence) = apply { builder.setContentTitle(title) }
        fun setContentText(text: CharSequence) = apply { builder.setContentText(text) }
        fun setPriority(priority: Int) = apply { builder.setPriority(priority) }
        fun setAutoCancel(autoCancel: Boolean) = apply { builder.setAutoCancel(autoCancel) }
        fun build(): Notification = builder.build()
    }
}
