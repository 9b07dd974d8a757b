/*
 * After the device boots, stamps the current time as the last run and schedules a daily, inexact
 * wake-up alarm that broadcasts to AlarmReceiver starting today at 12:00 local time. Because the
 * last-run time resets on each boot, AlarmReceiver counts its reminder interval from the latest
 * boot.
 */
package com.lorvavo.bartoappfree.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.lorvavo.bartoappfree.R

import java.util.Calendar

class SampleBootReceiver : BroadcastReceiver() {
    private var alarmMgr: AlarmManager? = null
    private var alarmIntent: PendingIntent? = null

    override fun onReceive(
        context: Context,
        intent: Intent
    ) {
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            // Set the alarm here.
            val calendar: Calendar = Calendar.getInstance()
            calendar.timeInMillis = System.currentTimeMillis()
            // Only hour and minute are set, so seconds carry over; if noon has already passed, the
            // first trigger lies in the past and the system fires it soon after scheduling.
            calendar.set(Calendar.HOUR_OF_DAY, 12)
            calendar.set(Calendar.MINUTE, 0)
            alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmIntent =
                PendingIntent.getBroadcast(context, 0, Intent(context, AlarmReceiver::class.java), 0)
            val mPrefs = context.getSharedPreferences(context.getString(R.string.bartopref), Context.MODE_PRIVATE)
            val mPrefsEdit = mPrefs.edit()
            mPrefsEdit.putLong(context.getString(R.string.bartolastrunpref), System.currentTimeMillis())
            mPrefsEdit.apply()
            val pendingIntent =
                PendingIntent.getBroadcast(context, 0, Intent(context, AlarmReceiver::class.java), 0)
            // Inexact daily repeating lets the system batch the alarm.
            alarmMgr?.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent)
        }
    }
}
