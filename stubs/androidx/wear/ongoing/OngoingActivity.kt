// Stand-in for androidx.wear.ongoing.OngoingActivity (wear-ongoing), not served by Maven Central. apply() marks
// the notification being built as the ongoing activity: its id, static icon, touch intent and status texts go
// into the builder's extras (bundle "androidx.wear.ongoing"), so the notification built afterwards carries them.
package androidx.wear.ongoing

import android.app.PendingIntent
import android.content.Context
import android.os.Bundle
import androidx.core.app.NotificationCompat

class OngoingActivity private constructor(
    private val notificationId: Int,
    private val notificationBuilder: NotificationCompat.Builder,
    private val staticIcon: Int,
    private val touchIntent: PendingIntent?,
    private val status: Status?,
) {
    fun apply(context: Context) {
        notificationBuilder.extras.putBundle("androidx.wear.ongoing", Bundle().apply {
            putInt("notificationId", notificationId)
            putInt("staticIcon", staticIcon)
            putParcelable("touchIntent", touchIntent)
            putCharSequenceArray("status", status?.templates?.toTypedArray())
        })
    }

    class Builder(
        private val context: Context,
        private val notificationId: Int,
        private val notificationBuilder: NotificationCompat.Builder,
    ) {
        private var staticIcon = 0
        private var touchIntent: PendingIntent? = null
        private var status: Status? = null

        fun setStaticIcon(staticIcon: Int): Builder = apply { this.staticIcon = staticIcon }

        fun setTouchIntent(touchIntent: PendingIntent): Builder = apply { this.touchIntent = touchIntent }

        fun setStatus(status: Status): Builder = apply { this.status = status }

        fun build(): OngoingActivity = OngoingActivity(notificationId, notificationBuilder, staticIcon, touchIntent, status)
    }
}
