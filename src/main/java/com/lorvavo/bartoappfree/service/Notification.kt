/*
 * Builds one notification whose custom small layout shows the given text; tapping the layout or
 * the notification opens MainTabsActivity. On Android O and later it first registers a
 * low-importance channel with vibration off and builds against it, while older versions ignore the
 * channel id. Every call posts under the same id, so a new notice replaces the previous one.
 */
package com.lorvavo.bartoappfree.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.lorvavo.bartoappfree.MainTabsActivity
import com.lorvavo.bartoappfree.R

class Notification {
    fun CreateNotification(context: Context, text: String) {
        val notificationIntent = Intent(context, MainTabsActivity::class.java)
        // Request code 0 and an explicit intent mean every call yields an equivalent
        // PendingIntent, which is shared by the layout click and the content intent.
        val resultPendingIntent = PendingIntent.getActivity(
            context, 0,
            notificationIntent, PendingIntent.FLAG_IMMUTABLE
        )

        val mNotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val notificationlayout = RemoteViews(context.packageName, R.layout.notification_small)
        notificationlayout.setTextViewText(R.id.textView, text)
        notificationlayout.setOnClickPendingIntent(R.id.notifLayout, resultPendingIntent)

        val mBuilder: NotificationCompat.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "com.barto.lorvavo"
            val channelName: CharSequence = "Стихи Агнии Барто"
            val importance = NotificationManager.IMPORTANCE_LOW

            val notificationChannel = NotificationChannel(channelId, channelName, importance)
            notificationChannel.description = ""
            notificationChannel.enableVibration(false)
            // Creating a channel whose id already exists does not add a duplicate, so repeating
            // this on every notification leaves a single channel.
            mNotificationManager.createNotificationChannel(notificationChannel)
            mBuilder = NotificationCompat.Builder(context, channelId)
                .setCustomContentView(notificationlayout)
                .setSmallIcon(R.drawable.icon_main)
                .setContentIntent(resultPendingIntent)
                .setContentTitle("Агния Барто")
                .setContentText(text)
        } else {
            mBuilder = NotificationCompat.Builder(context, "com.barto.lorvavo")
                .setSmallIcon(R.drawable.icon_main)
                .setCustomContentView(notificationlayout)
                .setContentIntent(resultPendingIntent)
                .setContentTitle("Агния Барто")
                .setContentText(text)
        }

        mNotificationManager.notify(1234, mBuilder.build())
    }
}
